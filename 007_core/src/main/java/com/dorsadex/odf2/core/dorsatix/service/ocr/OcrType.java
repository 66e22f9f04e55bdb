/*
 * The only OCR type offered; submit sends its name to the server.
 */
package com.dorsadex.odf2.core.dorsatix.service.ocr;

/**
 * How the OCR server reads a document; the server knows each by its name.
 */
public enum OcrType {
    STANDARD
}
