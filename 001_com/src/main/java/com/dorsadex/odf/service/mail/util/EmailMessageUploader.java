/*
 * Stores an email's body or one of its attachments through S3Manager and returns the link that
 * putFile gives back. Each key comes from S3KeyBuilder inside the configured folder. The body
 * always goes up as text/html, even when only plain text exists.
 */
package com.dorsadex.odf.service.mail.util;

import com.amazonaws.util.StringInputStream;
import com.dorsadex.odf.service.mail.entity.EmailAttachment;
import com.dorsadex.odf.service.mail.entity.EmailMessage;
import com.dorsadex.odf.service.mail.exception.EmailMessagingException;
import com.dorsadex.rpa.core.storage.S3KeyBuilder;
import com.dorsadex.rpa.core.storage.S3Manager;

import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.Objects;

class EmailMessageUploader {

    private final S3Manager s3Manager;
    /**
     * May be null, as the one-argument constructor passes. What a null folder means is up to
     * S3KeyBuilder.
     */
    private final String s3Folder;

    EmailMessageUploader(S3Manager s3Manager, String s3Folder) {
        this.s3Manager = Objects.requireNonNull(s3Manager);
        this.s3Folder = s3Folder;
    }

    EmailMessageUploader(S3Manager s3Manager) {
        this(s3Manager, null);
    }

    String upload(EmailMessage message) {
        String s3Key = new S3KeyBuilder()
                .folder(s3Folder)
                .extension("html")
                .generate();

        return s3Manager.putFile(s3Key, toInputStream(message), "text/html");
    }

    String upload(EmailAttachment attachment) {

        // Unlike the body, which gets an html extension, this key is built from the attachment's
        // file name.
        String s3Key = new S3KeyBuilder()
                .folder(s3Folder)
                .originalFileName(attachment.getFileName())
                .generate();

        // Try-with-resources closes the stream whether putFile returns or throws. An IOException,
        // including one from closing, is rethrown as EmailMessagingException.
        try (InputStream content = attachment.getInputStream()) {
            return s3Manager.putFile(s3Key, content, attachment.getMimeType());
        } catch (IOException e) {
            throw new EmailMessagingException(e);
        }
    }

    private StringInputStream toInputStream(EmailMessage message) {
        // The HTML body is preferred. The plain text is the fallback when getHtml is empty.
        String content = message.getHtml().orElse(message.getText());

        try {
            return new StringInputStream(content);
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException("Unable to create input stream", e);
        }
    }
}
