/*
 * Read-only view over a finished OcrTask that exposes the task itself, its result URL as the XML
 * link, and its page count.
 */
package com.dorsadex.odf2.core.dorsatix.service.ocr;

import com.dorsadex.odf.ocr.domain.OcrTask;

/**
 * The result of a completed OCR task; the task itself is its meta info.
 */
public class OcrResult {

    private final OcrTask ocrTask;

    public OcrResult(OcrTask ocrTask) {
        this.ocrTask = ocrTask;
    }

    public OcrTask getOcrMetaInfo() {
        return ocrTask;
    }

    /**
     * Where the document read is, as XML.
     */
    public String getDocumentXmlLink() {
        return ocrTask.getResultUrl();
    }

    public int getPages() {
        return ocrTask.getPages();
    }
}
