/*
 * Declares what a use case supplies for receiving OCR: the OCR client to poll, and a callback
 * given the result, the transaction id and the output row, to which it can add columns before the
 * runner returns it.
 */
package com.dorsadex.odf2.transaction.task.ocr;

import com.dorsadex.odf2.core.task.OdfTask;
import com.dorsadex.odf2.service.ocr.OcrResult;
import com.dorsadex.odf2.service.ocr.OcrService;
import com.dorsadex.odf2.transaction.TransactionResult;

import java.util.UUID;

/**
 * Receives the result of the OCR task that {@link SubmitDocumentToOcrTask} started for the current
 * transaction. Until the OCR server is done, the task is run again later.
 */
public interface ReceiveOcrResultTask extends OdfTask {

    @Override
    default Class<ReceiveOcrResultTaskRunner> getRunnerClass() {
        return ReceiveOcrResultTaskRunner.class;
    }

    OcrService getOcrService();

    void doWithResult(OcrResult ocrResult, UUID transactionId, TransactionResult result);
}
