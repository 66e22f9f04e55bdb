/*
 * Hooks of the receive step. getOcrService supplies the service that is queried with the stored
 * OCR task id. doWithResult receives the completed result together with the current transaction's
 * id.
 */
package com.dorsadex.odf2.core.task.ocr;

import com.dorsadex.odf2.core.dorsatix.service.ocr.OcrResult;
import com.dorsadex.odf2.core.dorsatix.service.ocr.OcrService;
import com.dorsadex.odf2.core.task.OdfSingleResultTask;
import com.dorsadex.odf2.core.task.OdfSingleResultTaskRunner;

import java.util.UUID;

/**
 * Receives the result of the OCR task that {@link SubmitDocumentToOcrTask} started for the current
 * transaction. Until the OCR server is done, the task is run again later.
 */
public interface ReceiveOcrResultTask extends OdfSingleResultTask {
  @Override
  default Class<? extends OdfSingleResultTaskRunner<?>> getRunnerClass() {
    return ReceiveOcrResultRunner.class;
  }

  OcrService getOcrService();

  void doWithResult(OcrResult ocrResult, UUID transactionId);
}
