package com.dorsadex.odf2.service.ocr;

import java.util.Optional;

/**
 * Client of an OCR server: a document is submitted, then the result of its OCR task is asked for
 * until the server is done.
 */
public interface OcrService {

    /**
     * The id of the OCR task that reads the document.
     */
    String submit(OcrInputDocument document, OcrConfiguration configuration);

    /**
     * Empty while the server is still reading; a failed task throws.
     */
    Optional<OcrResult> getResult(String ocrTaskId);
}
