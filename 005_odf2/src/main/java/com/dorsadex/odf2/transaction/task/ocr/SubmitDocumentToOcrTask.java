package com.dorsadex.odf2.transaction.task.ocr;

import com.dorsadex.odf2.core.task.OdfTask;
import com.dorsadex.odf2.service.ocr.OcrConfiguration;
import com.dorsadex.odf2.service.ocr.OcrInputDocument;
import com.dorsadex.odf2.service.ocr.OcrService;
import com.dorsadex.odf2.service.s3.S3Service;

import java.util.UUID;

/**
 * Submits the document of the current transaction to an OCR server; the OCR task id goes on to the
 * step that receives the result ({@link ReceiveOcrResultTask}).
 */
public interface SubmitDocumentToOcrTask extends OdfTask {

    @Override
    default Class<SubmitDocumentToOcrTaskRunner> getRunnerClass() {
        return SubmitDocumentToOcrTaskRunner.class;
    }

    OcrInputDocument getDocument(S3Service s3Service, UUID transactionId);

    OcrConfiguration getOcrConfiguration();

    OcrService getOcrService();
}
