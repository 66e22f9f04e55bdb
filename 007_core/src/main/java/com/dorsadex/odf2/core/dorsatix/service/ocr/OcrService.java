/*
 * Contract for a remote OCR service: submit returns the new task, and getTask fetches that task
 * again by its id to follow its status.
 */
package com.dorsadex.odf2.core.dorsatix.service.ocr;

import com.dorsadex.odf.ocr.domain.OcrTask;

/**
 * Client of an OCR server: a document is submitted by its URL and read on the server, then its task
 * is asked for until it is done.
 */
public interface OcrService {

    /**
     * The server fetches the document from the URL itself.
     */
    OcrTask submit(String documentUrl, OcrConfiguration configuration);

    OcrTask getTask(String taskId);
}
