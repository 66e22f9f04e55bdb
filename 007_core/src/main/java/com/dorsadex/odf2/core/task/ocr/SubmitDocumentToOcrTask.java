/*
 * Hooks of the submit step. The runner calls getDocumentUrl with the current transaction's id,
 * then passes the URL and getOcrConfiguration to submit on the service from getOcrService.
 */
package com.dorsadex.odf2.core.task.ocr;

import com.dorsadex.odf2.core.dorsatix.service.ocr.OcrConfiguration;
import com.dorsadex.odf2.core.dorsatix.service.ocr.OcrService;
import com.dorsadex.odf2.core.task.OdfSingleResultTask;
import com.dorsadex.odf2.core.task.OdfSingleResultTaskRunner;

import java.util.UUID;

/**
 * Submits the document of the current transaction to an OCR server; the OCR task id goes on to the
 * step that receives the result ({@link ReceiveOcrResultTask}).
 */
public interface SubmitDocumentToOcrTask extends OdfSingleResultTask {
  @Override
  default Class<? extends OdfSingleResultTaskRunner<?>> getRunnerClass() {
    return SubmitDocumentToOcrRunner.class;
  }

  /**
   * The URL the OCR server fetches the document from.
   */
  String getDocumentUrl(UUID transactionUuid);

  OcrConfiguration getOcrConfiguration();

  OcrService getOcrService();
}
