/*
 * Splits one stored InputEmail into one InvoiceFile per attachment, copying each attachment's S3
 * link, name and type. The two repository getters give the split the entity type it reads and the
 * one it writes. InvoiceFileProcessorTask later downloads each file using the name copied here as
 * the object key.
 */
package com.dorsadex.odf2.regression.task;

import com.dorsadex.odf2.compiler.BotTask;
import com.dorsadex.odf2.core.cdi.Requires;
import com.dorsadex.odf2.core.orm.repository.TransactionalEntityRepository;
import com.dorsadex.odf2.core.task.iteration.split.SplitTransactionTask;
import com.dorsadex.odf2.regression.bundle.module.RepositoryModule;
import com.dorsadex.odf2.regression.bundle.model.InputEmail;
import com.dorsadex.odf2.regression.bundle.model.InvoiceFile;
import com.dorsadex.odf2.regression.bundle.repository.InputEmailRepository;
import com.dorsadex.odf2.regression.bundle.repository.InvoiceFileRepository;

import java.util.stream.Stream;

import javax.inject.Inject;

import org.slf4j.Logger;

@BotTask
@Requires(RepositoryModule.class)
public class SplitByEmailAttachmentsTask implements SplitTransactionTask<InputEmail, InvoiceFile> {

    private final InputEmailRepository inputEmailRepository;
    private final InvoiceFileRepository invoiceFileRepository;
    private final Logger logger;

    @Inject
    public SplitByEmailAttachmentsTask(InputEmailRepository inputEmailRepository,
                                       InvoiceFileRepository invoiceFileRepository,
                                       Logger logger) {
        this.inputEmailRepository = inputEmailRepository;
        this.invoiceFileRepository = invoiceFileRepository;
        this.logger = logger;
    }

    @Override
    public TransactionalEntityRepository<InputEmail> getInputEntityRepository() {
        return inputEmailRepository;
    }

    @Override
    public TransactionalEntityRepository<InvoiceFile> getOutputEntityRepository() {
        return invoiceFileRepository;
    }

    @Override
    public Stream<InvoiceFile> splitEntity(InputEmail inputEmail) {
        // The stream is lazy, so each InvoiceFile is built and logged only when the caller
        // consumes it. An email with no attachments yields an empty stream and no invoice files.
        return inputEmail.getAttachments().stream()
                .map(inputAttachment -> {
                    InvoiceFile invoiceFile = new InvoiceFile();
                    invoiceFile.setDownloadUrl(inputAttachment.getOriginalDocumentLink());
                    // This name is the object key used later to download the PDF, so it has to
                    // stay equal to the attachment's name.
                    invoiceFile.setName(inputAttachment.getName());
                    invoiceFile.setType(inputAttachment.getType());
                    logger.info("Invoice file created: {}", invoiceFile.getName());
                    return invoiceFile;
                });
    }
}
