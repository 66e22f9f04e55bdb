/*
 * Join step that merges a collection of invoice files into one EmailProcessingResult. It reads its
 * inputs from the invoice file repository and writes the result to the email processing result
 * repository. EmailProcessingResult is the input type of JoinEmailsIntoOrderFile, so the products
 * gathered here later end up in the order file.
 */
package com.dorsadex.odf2.regression.task;

import com.dorsadex.odf2.compiler.BotTask;
import com.dorsadex.odf2.core.cdi.Requires;
import com.dorsadex.odf2.core.orm.repository.TransactionalEntityRepository;
import com.dorsadex.odf2.core.task.iteration.join.JoinByParentTransactionTask;
import com.dorsadex.odf2.regression.bundle.module.RepositoryModule;
import com.dorsadex.odf2.regression.bundle.model.EmailProcessingResult;
import com.dorsadex.odf2.regression.bundle.model.InvoiceFile;
import com.dorsadex.odf2.regression.bundle.model.ProductItem;
import com.dorsadex.odf2.regression.bundle.repository.EmailProcessingResultRepository;
import com.dorsadex.odf2.regression.bundle.repository.InvoiceFileRepository;

import java.util.Collection;
import java.util.List;
import java.util.stream.Collectors;

import javax.inject.Inject;

import org.slf4j.Logger;

@BotTask
@Requires(RepositoryModule.class)
public class JoinInvoiceFilesTask implements JoinByParentTransactionTask<InvoiceFile, EmailProcessingResult> {

    private final InvoiceFileRepository invoiceFileRepository;
    private final EmailProcessingResultRepository emailProcessingResultRepository;
    private final Logger logger;

    @Inject
    public JoinInvoiceFilesTask(InvoiceFileRepository invoiceFileRepository,
                                EmailProcessingResultRepository emailProcessingResultRepository,
                                Logger logger) {
        this.invoiceFileRepository = invoiceFileRepository;
        this.emailProcessingResultRepository = emailProcessingResultRepository;
        this.logger = logger;
    }

    @Override
    public TransactionalEntityRepository<InvoiceFile> getInputEntityRepository() {
        return invoiceFileRepository;
    }

    @Override
    public TransactionalEntityRepository<EmailProcessingResult> getOutputEntityRepository() {
        return emailProcessingResultRepository;
    }

    @Override
    public EmailProcessingResult transformEntities(Collection<InvoiceFile> entities) {
        EmailProcessingResult processingResult = new EmailProcessingResult();
        // Flattens the products of every input file in iteration order. Files with no items add
        // nothing, and an empty input gives a result with an empty product list.
        List<ProductItem> productItemList = entities.stream()
                .flatMap(invoiceFile -> invoiceFile.getProductItems().stream())
                .collect(Collectors.toList());
        // Each product is pointed at the new result before the list is attached, so the item side
        // of the relation is set as well before the result is returned.
        productItemList.forEach(productItem -> productItem.setEmailProcessingResult(processingResult));
        processingResult.setProducts(productItemList);
        logger.info("Invoice processing for email is finished.");
        return processingResult;
    }
}
