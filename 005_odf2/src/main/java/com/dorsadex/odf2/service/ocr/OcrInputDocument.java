/*
 * A single method, so a lambda can supply the bytes lazily.
 */
package com.dorsadex.odf2.service.ocr;

/**
 * A document to read; its content is fetched only when the OCR service submits it.
 */
@FunctionalInterface
public interface OcrInputDocument {

    byte[] getContent();
}
