/*
 * Builds a Transaction from one email message. The first document is a root document that carries
 * the sender, recipients, cc and subject as attributes plus a link to the uploaded body. After it
 * comes one document per attachment, then one per inline file. Uploads happen during the
 * conversion, so a failure partway leaves the earlier uploads in S3. The first constructor wires
 * the extractor to the same uploader that this class uses for the body.
 */
package com.dorsadex.odf.service.mail.util;

import com.dorsadex.odf.api.domain.Document;
import com.dorsadex.odf.api.domain.Transaction;
import com.dorsadex.odf.service.mail.EmailConstants;
import com.dorsadex.odf.service.mail.entity.EmailAddress;
import com.dorsadex.odf.service.mail.entity.EmailMessage;
import com.dorsadex.rpa.core.storage.S3Manager;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.UUID;

import org.apache.commons.lang3.StringUtils;

final class MessageToTransactionConverter {

    private final EmailMessageUploader uploader;
    private final EmailMessageExtractor extractor;

    MessageToTransactionConverter(S3Manager s3Manager, String s3Folder) {
        this.uploader = new EmailMessageUploader(s3Manager, s3Folder);
        this.extractor = new EmailMessageExtractor(uploader);
    }

    MessageToTransactionConverter(EmailMessageUploader uploader, EmailMessageExtractor extractor) {
        this.uploader = Objects.requireNonNull(uploader);
        this.extractor = Objects.requireNonNull(extractor);
    }

    Transaction convert(EmailMessage message) {

        List<Document> documents = new ArrayList<>();

        // This order keeps the message document at index 0, followed by attachments and then
        // inline files.
        documents.add(createRootDoc(message));
        documents.addAll(extractor.getAttachments(message));
        documents.addAll(extractor.getInlineFiles(message));

        Transaction transaction = new Transaction();
        transaction.setId(generateId());
        transaction.setDocs(documents);

        return transaction;
    }

    private Document createRootDoc(EmailMessage message) {
        Document root = new Document();

        root.setId(generateId());

        // String.valueOf turns a null sender into the text "null" instead of failing. The subject
        // below is handled the same way.
        root.putAttribute("from", String.valueOf(message.getFrom()));
        root.putAttribute("to", toString(message.getTo()));
        root.putAttribute("cc", toString(message.getCc()));

        String subject = String.valueOf(message.getSubject());
        root.putAttribute("subject", subject);
        root.setName(subject);

        root.setType(EmailConstants.DOCTYPE_MESSAGE);

        String docLink = uploader.upload(message);
        root.setTextLink(docLink);

        return root;
    }

    private static String generateId() {
        return UUID.randomUUID().toString();
    }

    private static String toString(List<EmailAddress> emails) {
        // Joins with a bare comma using each address's toString, so two addresses give "a,b". An
        // empty list gives an empty string and a null list gives null.
        return StringUtils.join(emails, ",");
    }
}
