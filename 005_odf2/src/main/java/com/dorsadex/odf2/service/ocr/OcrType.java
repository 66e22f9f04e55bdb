/*
 * Each constant must also exist by name in the older generation's OcrType.
 */
package com.dorsadex.odf2.service.ocr;

/**
 * How the OCR server reads a document.
 */
public enum OcrType {
    STANDARD
}
