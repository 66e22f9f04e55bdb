/*
 * Pairs the older generation's result, built from the OCR task, with an S3 link given at
 * construction; the getter returns this stored link, overriding the superclass's.
 */
package com.dorsadex.odf2.service.ocr;

import com.dorsadex.odf.ocr.domain.OcrTask;

/**
 * The result of a completed OCR task, with the document read kept in the run's S3 storage.
 */
public class OcrResult extends com.dorsadex.odf2.core.dorsatix.service.ocr.OcrResult {

    private final String documentXmlLink;

    public OcrResult(OcrTask ocrTask, String documentXmlLink) {
        super(ocrTask);
        this.documentXmlLink = documentXmlLink;
    }

    /**
     * The S3 URL of the document read, as XML.
     */
    @Override
    public String getDocumentXmlLink() {
        return documentXmlLink;
    }
}
