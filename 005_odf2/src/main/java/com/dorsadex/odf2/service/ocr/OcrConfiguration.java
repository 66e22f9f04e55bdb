/*
 * Maps this generation's OcrType onto the older generation's by constant name, so an unmatched
 * name makes valueOf throw.
 */
package com.dorsadex.odf2.service.ocr;

/**
 * How the OCR server is to read a document.
 */
public class OcrConfiguration extends com.dorsadex.odf2.core.dorsatix.service.ocr.OcrConfiguration {

    public OcrConfiguration(OcrType ocrType) {
        super(com.dorsadex.odf2.core.dorsatix.service.ocr.OcrType.valueOf(ocrType.name()));
    }
}
