/*
 * Gives the OCR submission task three things: a document URL, a standard OCR configuration, and
 * the OCR service injected with the @OcrSdk12 qualifier. The URL is the original document link of
 * the first picture the repository returns for the given transaction UUID. The repository comes
 * from RepositoryModule, which is declared through @Requires.
 */
package com.dorsadex.odf2.regression.task;

import com.dorsadex.odf2.compiler.BotTask;
import com.dorsadex.odf2.core.cdi.Requires;
import com.dorsadex.odf2.core.task.ocr.SubmitDocumentToOcrTask;
import com.dorsadex.odf2.core.dorsatix.service.ocr.OcrConfiguration;
import com.dorsadex.odf2.core.dorsatix.service.ocr.OcrSdk12;
import com.dorsadex.odf2.core.dorsatix.service.ocr.OcrService;
import com.dorsadex.odf2.core.dorsatix.service.ocr.OcrType;
import com.dorsadex.odf2.regression.bundle.module.RepositoryModule;
import com.dorsadex.odf2.regression.bundle.repository.InputPictureRepository;

import java.util.UUID;

import javax.inject.Inject;

import org.slf4j.Logger;

@BotTask
@Requires(RepositoryModule.class)
public class SubmitPictureOcrTask implements SubmitDocumentToOcrTask {

    private final InputPictureRepository inputPictureRepository;
    private final OcrService ocrService;
    private final Logger logger;

    @Inject
    public SubmitPictureOcrTask(InputPictureRepository inputPictureRepository,
                                @OcrSdk12 OcrService ocrService,
                                Logger logger) {
        this.inputPictureRepository = inputPictureRepository;
        this.ocrService = ocrService;
        this.logger = logger;
    }

    @Override
    public String getDocumentUrl(UUID transactionUuid){
        // Only the first picture found is used, so a transaction with several pictures submits
        // just one. If the result is empty, get(0) fails before anything is logged.
        String documentUrl = inputPictureRepository
                .findByTransactionId(transactionUuid)
                .get(0)
                .getOriginalDocumentLink();

        logger.info("Document submitted for OCR: {}",  documentUrl);
        return documentUrl;
    }

    @Override
    public OcrConfiguration getOcrConfiguration(){
        // Every call builds a new configuration, and it is always of type STANDARD.
        return new OcrConfiguration(OcrType.STANDARD);
    }

    @Override
    public OcrService getOcrService(){
        // Returns the instance injected at construction, so every call gives the same service.
        return ocrService;
    }
}
