/*
 * Immutable settings for one OCR submission; its type goes into the request URL.
 */
package com.dorsadex.odf2.core.dorsatix.service.ocr;

public class OcrConfiguration {

    private final OcrType ocrType;

    public OcrConfiguration(OcrType ocrType) {
        this.ocrType = ocrType;
    }

    public OcrType getOcrType() {
        return ocrType;
    }
}
