/*
 * Supplies the document for one transaction to OCR: it looks up the Picture created for that
 * transaction, logs its URL and returns a document whose bytes come from S3, along with a STANDARD
 * OCR configuration and the @OcrSdk12 service.
 */
package com.dorsadex.odf2.iacd.task;

import com.dorsadex.odf2.compiler.BotTask;
import com.dorsadex.odf2.core.cdi.Requires;
import com.dorsadex.odf2.iacd.IacdRegressionModule;
import com.dorsadex.odf2.iacd.repository.PictureRepository;
import com.dorsadex.odf2.service.OcrModule;
import com.dorsadex.odf2.service.ocr.OcrConfiguration;
import com.dorsadex.odf2.service.ocr.OcrInputDocument;
import com.dorsadex.odf2.service.ocr.OcrSdk12;
import com.dorsadex.odf2.service.ocr.OcrService;
import com.dorsadex.odf2.service.ocr.OcrType;
import com.dorsadex.odf2.service.s3.S3Service;
import com.dorsadex.odf2.transaction.task.ocr.SubmitDocumentToOcrTask;

import java.util.UUID;

import javax.inject.Inject;

import org.slf4j.Logger;

@BotTask
@Requires({
        IacdRegressionModule.class,
        OcrModule.class
})
public class SubmitPictureToOcrTask implements SubmitDocumentToOcrTask {
    private final PictureRepository pictureRepository;
    private final OcrService ocrService;
    private final Logger logger;

    @Inject
    public SubmitPictureToOcrTask(PictureRepository pictureRepository, @OcrSdk12 OcrService ocrService,
                                  Logger logger) {
        this.pictureRepository = pictureRepository;
        this.ocrService = ocrService;
        this.logger = logger;
    }

    @Override
    public OcrInputDocument getDocument(S3Service s3Service, UUID transactionId) {
        // Uses the first picture for the transaction; PictureRepository.createInNewTransaction
        // stores one per transaction.
        String documentUrl = pictureRepository.findFirstByTransactionId(transactionId).getLink();
        logger.info("Document submitted for OCR: {}", documentUrl);
        // The download is deferred: S3 is read only when the returned document's method is called,
        // not here, and each call fetches the object again.
        return () -> s3Service.getObjectByUrl(documentUrl);
    }

    @Override
    public OcrConfiguration getOcrConfiguration() {
        // A new configuration object is built on every call.
        return new OcrConfiguration(OcrType.STANDARD);
    }

    @Override
    public OcrService getOcrService() {
        return ocrService;
    }
}
