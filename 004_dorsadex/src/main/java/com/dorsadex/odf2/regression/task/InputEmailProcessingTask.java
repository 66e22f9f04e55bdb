/*
 * Handles a transaction by fetching the single inbox email whose subject matches the transaction
 * UUID. It copies the sender, text, subject, first recipient and received time into a new
 * InputEmail, uploads each attachment to a configured S3 bucket, and stores the email with
 * attachment records that point at the uploaded objects. The constructor builds the EWS client and
 * the bucket name once, from a vault entry and two required configuration properties, and every
 * doWithTransaction call reuses them. Only transactions in the submission-in-progress status are
 * handled. A missing field, or a match count other than one, throws an OdfException before the
 * email is stored.
 */
package com.dorsadex.odf2.regression.task;

import com.dorsadex.bot.service.SecureEntryDTO;
import com.dorsadex.odf.mail.EmailFolder;
import com.dorsadex.odf.mail.FetchOptions;
import com.dorsadex.odf.mail.OdfEmailAttachment;
import com.dorsadex.odf.mail.OdfEmailMessage;
import com.dorsadex.odf.mail.ews.EwsEmailClient;
import com.dorsadex.odf.mail.ews.EwsEmailClientConfiguration;
import com.dorsadex.odf.mail.util.RetryStrategy;
import com.dorsadex.odf2.compiler.BotTask;
import com.dorsadex.odf2.core.OdfException;
import com.dorsadex.odf2.core.cdi.Requires;
import com.dorsadex.odf2.core.orm.model.Transaction;
import com.dorsadex.odf2.core.orm.model.TransactionStatus;
import com.dorsadex.odf2.core.settings.Configuration;
import com.dorsadex.odf2.core.task.transactional.TransactionProcessorTask;
import com.dorsadex.odf2.core.transaction.CurrentTransaction;
import com.dorsadex.odf2.core.dorsatix.service.s3.S3Service;
import com.dorsadex.odf2.core.dorsatix.service.vault.SecretsVaultService;
import com.dorsadex.odf2.regression.bundle.module.RepositoryModule;
import com.dorsadex.odf2.regression.bundle.model.EmailAttachment;
import com.dorsadex.odf2.regression.bundle.model.InputEmail;
import com.dorsadex.odf2.regression.bundle.repository.InputEmailRepository;

import java.util.Date;
import java.util.List;
import java.util.stream.Collectors;

import javax.inject.Inject;

import microsoft.exchange.webservices.data.core.enumeration.misc.ExchangeVersion;

import org.jetbrains.annotations.NotNull;
import org.slf4j.Logger;

@BotTask
@Requires(RepositoryModule.class)
public class InputEmailProcessingTask implements TransactionProcessorTask {

    /**
     * Configuration key for the attachment bucket. InvoiceFileProcessorTask reads the same key, so
     * the attachments uploaded here and the files downloaded there live in one bucket.
     */
    public static final String ATTACHMENT_BUCKET_KEY = "odf2.regression.attachment-bucket";
    /**
     * Vault entry name; the entry's key and value are passed as the two credential arguments of
     * the EWS client configuration.
     */
    public static final String EXCHANGE_CREDENTIALS = "exchangeCredentials";
    public static final String EXCHANGE_ENDPOINT_KEY = "exchangeEndpoint";
    private final InputEmailRepository inputEmailRepository;
    private final String bucketName;
    private final EwsEmailClient client;
    private final S3Service s3Service;
    private final Logger logger;

    @Inject
    public InputEmailProcessingTask(InputEmailRepository inputEmailRepository,
                                    SecretsVaultService secretsVault,
                                    Configuration configuration,
                                    S3Service s3Service,
                                    Logger logger) {
        this.inputEmailRepository = inputEmailRepository;
        this.s3Service = s3Service;
        this.logger = logger;
        SecureEntryDTO secureEntry = secretsVault.getEntry(EXCHANGE_CREDENTIALS);
        String exchangeEndpoint = configuration.getRequiredProperty(EXCHANGE_ENDPOINT_KEY);
        client = new EwsEmailClient(new EwsEmailClientConfiguration(
                exchangeEndpoint,
                secureEntry.getKey(),
                secureEntry.getValue(),
                ExchangeVersion.Exchange2010_SP2,
                new RetryStrategy(1)));
        bucketName = configuration.getRequiredProperty(ATTACHMENT_BUCKET_KEY);
    }

    @Override
    public boolean shouldProcessTransaction(CurrentTransaction currentTransaction) {
        // Transactions in any other status are skipped by this task.
        return TransactionStatus.SUBMISSION_IN_PROGRESS.appliesTo(currentTransaction);
    }

    @Override
    public void doWithTransaction(Transaction transaction) {
        // The input email is identified by the transaction UUID in its subject
        List<OdfEmailMessage> receivedEmailList = client.fetchMessagesBySubject(EmailFolder.named("Inbox"),
                transaction.getUuid().toString(), new FetchOptions().markAsRead())
                .collect(Collectors.toList());
        // No match and several matches both fail. For example, two emails sent with the same UUID
        // subject give a size of 2, and the transaction is aborted rather than one email being
        // picked.
        if (receivedEmailList.size() != 1) {
            throw new OdfException("Wrong number of emails with subject " + transaction.getUuid().toString() + " found");
        }
        OdfEmailMessage emailMessage = receivedEmailList.get(0);
        InputEmail inputEmail = new InputEmail();
        // Each required field has its own orElseThrow, so an empty Optional produces an
        // OdfException that names the field that is missing.
        inputEmail.setFrom(emailMessage.getFrom()
                .orElseThrow(() -> new OdfException("Email address not found.")).getAddress());
        inputEmail.setMessage(emailMessage.getText().
                orElseThrow(() -> new OdfException("Email message not found.")));
        inputEmail.setSubject(emailMessage.getSubject()
                .orElseThrow(() -> new OdfException("Email subject not found.")));
        // Only the first To address is kept; a mail with none fails like a missing sender.
        inputEmail.setTo(emailMessage.getTo().stream().findFirst()
                .orElseThrow(() -> new OdfException("Email recipient not found.")).getAddress());
        // The received timestamp goes through its Instant to become the java.util.Date the entity
        // stores.
        inputEmail.setReceived(Date.from(emailMessage.getReceivedAt()
                .orElseThrow(() -> new OdfException("Email received date not found.")).toInstant()));
        inputEmail.setTransaction(transaction);
        // Attachments are uploaded one at a time as the stream maps them, before the email is
        // stored. If an upload fails, the stream stops and the email is never created, while
        // uploads already finished remain in the bucket.
        List<EmailAttachment> attachments = emailMessage.getAttachments().stream()
                .map(odfEmailAttachment -> createAttachment(inputEmail, odfEmailAttachment))
                .collect(Collectors.toList());
        inputEmail.setAttachments(attachments);
        // Persisting comes last, so the email is stored only after every field lookup and every
        // upload has succeeded.
        inputEmailRepository.create(inputEmail);
    }

    @NotNull
    private EmailAttachment createAttachment(InputEmail inputEmail, OdfEmailAttachment odfEmailAttachment) {
        EmailAttachment attachment = new EmailAttachment();
        attachment.setEmail(inputEmail);
        attachment.setName(odfEmailAttachment.getFileName());
        final String directUrl = s3Service.getBucket(bucketName)
                .put(odfEmailAttachment.getContent(), odfEmailAttachment.getFileName()).getDirectUrl();
        logger.info("Attachment uploaded into s3: {}", directUrl);
        attachment.setOriginalDocumentLink(directUrl);
        return attachment;
    }
}
