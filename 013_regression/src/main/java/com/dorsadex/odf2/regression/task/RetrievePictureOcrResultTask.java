/*
 * Handles a finished OCR job for one transaction. The task exposes the OCR service qualified by
 * OcrSdk12. doWithResult copies the result's meta info as JSON, its XML document link and its page
 * count into task output columns, then stores the XML link on the transaction's input picture.
 * InputPictureConverterTask later reads that stored link to build products.
 */
package com.dorsadex.odf2.regression.task;

import com.dorsadex.odf2.compiler.BotTask;
import com.dorsadex.odf2.core.cdi.Requires;
import com.dorsadex.odf2.core.task.ocr.ReceiveOcrResultTask;
import com.dorsadex.odf2.core.dorsatix.TaskOutput;
import com.dorsadex.odf2.core.dorsatix.service.ocr.OcrResult;
import com.dorsadex.odf2.core.dorsatix.service.ocr.OcrSdk12;
import com.dorsadex.odf2.core.dorsatix.service.ocr.OcrService;
import com.dorsadex.odf2.regression.bundle.module.RepositoryModule;
import com.dorsadex.odf2.regression.bundle.model.InputPicture;
import com.dorsadex.odf2.regression.bundle.repository.InputPictureRepository;

import flexjson.JSONSerializer;

import java.util.UUID;

import javax.inject.Inject;

import org.slf4j.Logger;

/**
 * Saves OCR results to task output and to the transaction's InputPicture.
 */
@BotTask
@Requires(RepositoryModule.class)
public class RetrievePictureOcrResultTask implements ReceiveOcrResultTask {

    private final OcrService ocrService;
    private final TaskOutput taskOutput;
    private final InputPictureRepository inputPictureRepository;
    private final Logger logger;

    @Inject
    public RetrievePictureOcrResultTask(@OcrSdk12 OcrService ocrService, TaskOutput taskOutput,
                                        InputPictureRepository inputPictureRepository,
                                        Logger logger) {
        this.ocrService = ocrService;
        this.taskOutput = taskOutput;
        this.inputPictureRepository = inputPictureRepository;
        this.logger = logger;
    }


    @Override
    public OcrService getOcrService() {
        return ocrService;
    }

    @Override
    public void doWithResult(OcrResult ocrResult, UUID transactionId) {
        // The meta info is serialized to JSON and the page count is converted with String.valueOf,
        // so every column value passed here is a string.
        taskOutput.setColumn("ocr-metainfo", new JSONSerializer().serialize(ocrResult.getOcrMetaInfo()));
        taskOutput.setColumn("ocr-xml", ocrResult.getDocumentXmlLink());
        taskOutput.setColumn("ocr-pages", String.valueOf(ocrResult.getPages()));

        // Takes the first picture found for the transaction, so only that one receives the link if
        // several match. At least one picture must exist, because get(0) on an empty list throws
        // IndexOutOfBoundsException.
        InputPicture inputPicture = inputPictureRepository.findByTransactionId(transactionId).get(0);
        inputPicture.setOcrResultUrl(ocrResult.getDocumentXmlLink());
        inputPictureRepository.update(inputPicture);

        logger.info("Input picture {} OCR results are saved.", inputPicture.getName());
    }
}
