/*
 * Processes a transaction's invoice files. The files linked to the transaction are loaded by its
 * id, and each one's PDF is read from the attachment bucket using its name as the key. The PDF is
 * parsed into line items, and the resulting ProductItems are appended to the file.
 * processBusinessEntities only changes the entities in memory; saveBusinessEntities is what writes
 * each file back through the repository.
 */
package com.dorsadex.odf2.regression.task;

import com.amazonaws.services.s3.AmazonS3;
import com.amazonaws.services.s3.model.S3Object;
import com.amazonaws.services.s3.model.S3ObjectInputStream;
import com.dorsadex.odf2.compiler.BotTask;
import com.dorsadex.odf2.core.OdfException;
import com.dorsadex.odf2.core.cdi.Requires;
import com.dorsadex.odf2.core.settings.Configuration;
import com.dorsadex.odf2.core.task.processing.BusinessEntityProcessorTask;
import com.dorsadex.odf2.regression.bundle.module.RepositoryModule;
import com.dorsadex.odf2.regression.bundle.model.InvoiceFile;
import com.dorsadex.odf2.regression.bundle.model.ProductItem;
import com.dorsadex.odf2.regression.bundle.repository.InvoiceFileRepository;
import com.dorsadex.odf2.regression.bundle.service.InvoicePdfParser;

import java.io.IOException;
import java.util.Collection;
import java.util.UUID;
import java.util.stream.Collectors;

import javax.inject.Inject;

import org.slf4j.Logger;

@BotTask
@Requires(RepositoryModule.class)
public class InvoiceFileProcessorTask implements BusinessEntityProcessorTask<InvoiceFile> {

    private final InvoiceFileRepository invoiceFileRepository;
    private final AmazonS3 amazonS3;
    private final Logger logger;
    private final String bucketName;

    @Inject
    public InvoiceFileProcessorTask(InvoiceFileRepository invoiceFileRepository,
                                    AmazonS3 amazonS3,
                                    Configuration configuration,
                                    Logger logger) {
        this.invoiceFileRepository = invoiceFileRepository;
        this.amazonS3 = amazonS3;
        // Uses the same key as InputEmailProcessingTask, because the object keys looked up here
        // are the attachment names that task uploaded under.
        this.bucketName = configuration.getRequiredProperty(InputEmailProcessingTask.ATTACHMENT_BUCKET_KEY);
        this.logger = logger;
    }

    @Override
    public Collection<InvoiceFile> findBusinessEntities(UUID transactionId) {
        return invoiceFileRepository.findByTransactionId(transactionId);
    }

    @Override
    public void processBusinessEntities(Collection<InvoiceFile> invoiceFiles) {
        for (InvoiceFile invoiceFile : invoiceFiles) {
            // addAll appends rather than replaces, so any items already on the file are kept next
            // to the newly parsed ones.
            invoiceFile.getProductItems().addAll(processInvoiceFile(invoiceFile));
        }
    }

    @Override
    public void saveBusinessEntities(Collection<InvoiceFile> invoiceFiles) {
        invoiceFiles.forEach(invoiceFileRepository::update);
    }

    private Collection<ProductItem> processInvoiceFile(InvoiceFile invoiceFile) {
        // The invoice file name is used directly as the object key within the bucket.
        S3Object s3Object = amazonS3.getObject(bucketName, invoiceFile.getName());
        // try-with-resources closes the S3 stream once parsing is done, including when the parser
        // throws.
        try (S3ObjectInputStream objectContent = s3Object.getObjectContent()) {
            InvoicePdfParser parser = new InvoicePdfParser(objectContent);
            logger.info("Invoice file processed: {}", invoiceFile.getName());
            // The item, description and price of each parsed row become a ProductItem owned by
            // this invoice file. The list is fully collected inside the try, while the stream is
            // still open.
            return parser.getItems().stream()
                    .map(parsed -> new ProductItem(invoiceFile, parsed.item, parsed.description, parsed.price))
                    .collect(Collectors.toList());
        } catch (IOException e) {
            logger.error("File cannot be processed: {}", invoiceFile.getName());
            throw new OdfException("File cannot be processed: " + invoiceFile.getName(), e);
        }
    }
}
