/*
 * Turns a message's attachments and inline files into Document records. Each attachment is
 * uploaded first through the shared uploader. The returned link becomes the document's
 * original-document link, each document gets a random UUID as its id, and a type constant tells
 * the two kinds apart.
 */
package com.dorsadex.odf.service.mail.util;

import com.dorsadex.odf.api.domain.Document;
import com.dorsadex.odf.service.mail.EmailConstants;
import com.dorsadex.odf.service.mail.entity.EmailAttachment;
import com.dorsadex.odf.service.mail.entity.EmailMessage;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.UUID;

class EmailMessageExtractor {

    private final EmailMessageUploader uploader;

    EmailMessageExtractor(EmailMessageUploader uploader) {
        this.uploader = Objects.requireNonNull(uploader);
    }

    List<Document> getAttachments(EmailMessage message) {
        return toDocuments(message.getAttachments(), EmailConstants.DOCTYPE_ATTACHMENT);
    }

    List<Document> getInlineFiles(EmailMessage message) {
        return toDocuments(message.getInlineFiles(), EmailConstants.DOCTYPE_INLINE_ATTACHMENT);
    }

    /**
     * Uploads run one at a time in list order, so the result keeps the input order. An empty list
     * gives an empty result. A failed upload throws out of the loop and no partial list is
     * returned.
     */
    private List<Document> toDocuments(List<EmailAttachment> attachments, String type) {
        List<Document> documents = new ArrayList<>(attachments.size());

        for (EmailAttachment attachment : attachments) {
            String docLink = uploader.upload(attachment);

            documents.add(newDocument(attachment, docLink, type));
        }

        return documents;
    }

    private static Document newDocument(EmailAttachment attachment, String docLink, String type) {

        Document doc = new Document();


        // A new random id is made on every call, so converting the same attachment twice gives two
        // different ids.
        doc.setId(UUID.randomUUID().toString());
        doc.setName(attachment.getFileName());
        doc.setOriginalDocumentLink(docLink);
        doc.setType(type);

        return doc;
    }
}
