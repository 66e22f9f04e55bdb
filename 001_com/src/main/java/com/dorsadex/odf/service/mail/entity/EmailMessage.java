/*
 * Holds the parts of a mail message; the recipient, attachment and inline-file lists start empty,
 * so callers add to them directly.
 */
package com.dorsadex.odf.service.mail.entity;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import lombok.Data;

/**
 * An email message with its body (HTML, text or both), attachments and inline files.
 */
@Data
public class EmailMessage {

    private EmailAddress from;
    private List<EmailAddress> to = new ArrayList<>();
    private List<EmailAddress> cc = new ArrayList<>();
    private String subject;
    private String html;
    private String text;
    private List<EmailAttachment> attachments = new ArrayList<>();
    private List<EmailAttachment> inlineFiles = new ArrayList<>();

    /**
     * Empty for a text-only message.
     */
    public Optional<String> getHtml() {
        // Lombok keeps this getter and still generates setHtml, which takes a plain String.
        return Optional.ofNullable(html);
    }
}
