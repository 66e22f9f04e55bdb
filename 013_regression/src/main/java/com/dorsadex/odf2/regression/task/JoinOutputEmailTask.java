/*
 * Groups invoices into outgoing emails for a join step keyed per run. A group is accepted only
 * when exactly two invoices are offered. transformEntities turns the group into one OutputEmail
 * addressed to the recipient read from configuration at construction; its message lists the
 * invoice numbers and its attachments are the invoices themselves. Each invoice is linked back to
 * its email, just as JoinInvoiceTask links products to their invoice.
 */
package com.dorsadex.odf2.regression.task;

import com.dorsadex.odf2.compiler.BotTask;
import com.dorsadex.odf2.core.cdi.Requires;
import com.dorsadex.odf2.core.orm.repository.TransactionalEntityRepository;
import com.dorsadex.odf2.core.settings.Configuration;
import com.dorsadex.odf2.core.task.iteration.join.JoinTransactionTask;
import com.dorsadex.odf2.core.dorsatix.BpRunId;
import com.dorsadex.odf2.regression.bundle.module.RepositoryModule;
import com.dorsadex.odf2.regression.bundle.model.Invoice;
import com.dorsadex.odf2.regression.bundle.model.OutputEmail;
import com.dorsadex.odf2.regression.bundle.repository.InvoiceRepository;
import com.dorsadex.odf2.regression.bundle.repository.OutputEmailRepository;

import java.util.Collection;
import java.util.Collections;
import java.util.UUID;

import javax.inject.Inject;

import org.slf4j.Logger;

/**
 * Takes NUMBER_OF_INVOICES_PER_EMAIL invoices and creates from them OutputEmail
 */
@BotTask
@Requires(RepositoryModule.class)
public class JoinOutputEmailTask implements JoinTransactionTask<Invoice, OutputEmail> {

    /**
     * This is the same configuration key that OutputEmailTask reads for its recipient.
     */
    public static final String RECIPIENT_KEY = "email-recipient";
    public static final int NUMBER_OF_INVOICES_PER_EMAIL = 2;

    private final InvoiceRepository invoiceRepository;
    private final OutputEmailRepository outputEmailRepository;
    private final String recipient;
    private final UUID bpRunId;
    private final Logger logger;

    @Inject
    public JoinOutputEmailTask(InvoiceRepository invoiceRepository,
                               OutputEmailRepository outputEmailRepository,
                               Configuration configuration,
                               @BpRunId UUID bpRunId, Logger logger) {
        this.invoiceRepository = invoiceRepository;
        this.outputEmailRepository = outputEmailRepository;
        this.recipient = configuration.getRequiredProperty(RECIPIENT_KEY);
        this.bpRunId = bpRunId;
        this.logger = logger;
    }

    @Override
    public String getKey() {
        // The run id is appended to the prefix so each run has its own join key.
        return "odf2-regression-bp-email-join-key" + bpRunId;
    }

    @Override
    public TransactionalEntityRepository<Invoice> getInputEntityRepository() {
        return invoiceRepository;
    }

    @Override
    public TransactionalEntityRepository<OutputEmail> getOutputEntityRepository() {
        return outputEmailRepository;
    }

    @Override
    public Collection<Invoice> chooseEntitiesForJoin(Collection<Invoice> entities) {

        // Exactly two invoices are required; with one or three the method returns an empty list
        // and nothing is joined.
        if (entities.size() == NUMBER_OF_INVOICES_PER_EMAIL) {
            logger.info("Invoices joined into Email.");
            return entities;
        }
        return Collections.emptyList();
    }

    @Override
    public OutputEmail transformEntities(Collection<Invoice> invoices) {
        OutputEmail outputEmail = new OutputEmail();
        outputEmail.setTo(recipient);

        // Builds one line per invoice number using the platform line separator. For example,
        // invoice numbers 101 and 102 give the prefix line followed by 101 and 102 on their own
        // lines, each ending in a separator.
        StringBuilder invoicesList = new StringBuilder();
        invoices.forEach(invoice -> {
            invoice.setEmail(outputEmail);
            invoicesList.append(invoice.getInvoiceNumber()).append(System.lineSeparator());
        });
        outputEmail.setMessage("Invoices list: " + System.lineSeparator() + invoicesList);

        // The invoice collection becomes the attachment list. OutputEmailTask later turns each
        // attached invoice into a PDF attachment fetched from the invoice's download URL.
        outputEmail.setAttachments(invoices);
        return outputEmail;
    }

}
