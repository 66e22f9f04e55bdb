/*
 * Sends each OutputEmail of a transaction through an EWS email client and then stores the updated
 * emails. The constructor fetches a credential entry from the secrets vault and uses its key and
 * value to configure the client against the configured endpoint; the entry's key also serves as
 * the sender address. processBusinessEntities gives every email the transaction UUID as its
 * subject, sends it with one attachment per invoice prepared by InvoiceDownloader, and records the
 * send time. saveBusinessEntities then writes those changes back.
 */
package com.dorsadex.odf2.regression.task;

import com.dorsadex.bot.service.SecureEntryDTO;
import com.dorsadex.odf.mail.OdfEmailAddress;
import com.dorsadex.odf.mail.OdfEmailAttachment;
import com.dorsadex.odf.mail.OdfEmailMessage;
import com.dorsadex.odf.mail.ews.EwsEmailClient;
import com.dorsadex.odf.mail.ews.EwsEmailClientConfiguration;
import com.dorsadex.odf.mail.util.RetryStrategy;
import com.dorsadex.odf2.compiler.BotTask;
import com.dorsadex.odf2.core.cdi.Requires;
import com.dorsadex.odf2.core.settings.Configuration;
import com.dorsadex.odf2.core.task.processing.BusinessEntityProcessorTask;
import com.dorsadex.odf2.core.dorsatix.service.vault.SecretsVaultService;
import com.dorsadex.odf2.regression.bundle.module.RepositoryModule;
import com.dorsadex.odf2.regression.bundle.model.Invoice;
import com.dorsadex.odf2.regression.bundle.model.OutputEmail;
import com.dorsadex.odf2.regression.bundle.repository.OutputEmailRepository;
import com.dorsadex.odf2.regression.module.RegressionUtilityModule;
import com.dorsadex.odf2.regression.service.InvoiceDownloader;

import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.UUID;
import java.util.stream.Collectors;

import javax.inject.Inject;

import microsoft.exchange.webservices.data.core.enumeration.misc.ExchangeVersion;

import org.slf4j.Logger;

/**
 * Outputs each OutputEmail from DB by sending it by email using Exchange EWS client.
 */
@BotTask(requireRpa = true)
@Requires({RepositoryModule.class, RegressionUtilityModule.class})
public class OutputEmailTask implements BusinessEntityProcessorTask<OutputEmail> {

    public static final String EXCHANGE_CREDENTIALS = "exchangeCredentials";
    public static final String EXCHANGE_ENDPOINT_KEY = "exchangeEndpoint";
    private static final String RECIPIENT_KEY = "email-recipient";

    private final OutputEmailRepository outputEmailRepository;
    private final Logger logger;
    private final String recipient;
    private final InvoiceDownloader invoiceDownloader;
    private final EwsEmailClient client;
    private final SecureEntryDTO secureEntry;

    @Inject
    public OutputEmailTask(SecretsVaultService secretsVault,
                           OutputEmailRepository outputEmailRepository,
                           Logger logger,
                           Configuration configuration,
                           InvoiceDownloader invoiceDownloader) {
        this.outputEmailRepository = outputEmailRepository;
        this.logger = logger;
        this.invoiceDownloader = invoiceDownloader;
        secureEntry = secretsVault.getEntry(EXCHANGE_CREDENTIALS);

        String exchangeEndpoint = configuration.getRequiredProperty(EXCHANGE_ENDPOINT_KEY);
        // The client is built once per task instance and reused for every email. The protocol
        // version and retry strategy are fixed here and are not read from configuration.
        client = new EwsEmailClient(
                new EwsEmailClientConfiguration(exchangeEndpoint,
                        secureEntry.getKey(),
                        secureEntry.getValue(),
                        ExchangeVersion.Exchange2010_SP2,
                        new RetryStrategy(1)
                ));
        recipient = configuration.getRequiredProperty(RECIPIENT_KEY);
    }

    @Override
    public Collection<OutputEmail> findBusinessEntities(UUID transactionId) {
        return outputEmailRepository.findAll(transactionId);
    }

    @Override
    public void processBusinessEntities(Collection<OutputEmail> emails) {
        for (OutputEmail outputEmail : emails) {
            // Every email of one transaction therefore gets the same subject. It must be set
            // before sending because sendEmail reads it from the entity.
            outputEmail.setSubject(outputEmail.getTransaction().getUuid().toString());
            // Emails are sent one at a time. If a send throws, the loop ends and later emails stay
            // unsent, with no sent date.
            sendEmail(outputEmail);
        }
    }

    @Override
    public void saveBusinessEntities(Collection<OutputEmail> emails) {
        // Persists the subject and sent date set during processing.
        emails.forEach(outputEmailRepository::update);
    }

    private void sendEmail(OutputEmail outputEmail) {
        // All attachments are prepared before the message is built. For example, invoice number
        // 101 becomes an attachment named 101.pdf, taken from that invoice's download URL.
        List<OdfEmailAttachment> odfEmailAttachmentList = outputEmail
                .getAttachments()
                .stream()
                .map(this::createOdfEmailAttachment)
                .collect(Collectors.toList());

        OdfEmailMessage emailMessage = OdfEmailMessage.builder()
                .from(OdfEmailAddress.of(secureEntry.getKey()))
                .to(OdfEmailAddress.of(recipient))
                .subject(outputEmail.getSubject())
                .text(outputEmail.getMessage())
                .attachments(odfEmailAttachmentList)
                .build();
        client.sendMessage(emailMessage);

        // The sent date is set only after sendMessage returns. It reaches the database later
        // through saveBusinessEntities, not here.
        outputEmail.setSent(new Date());
        logger.info("Email sent: {}", outputEmail.getSubject());
    }

    private OdfEmailAttachment createOdfEmailAttachment(Invoice invoice) {
        return invoiceDownloader.prepareAttachment(invoice.getInvoiceNumber() + ".pdf", invoice.getDownloadUrl());
    }

}
