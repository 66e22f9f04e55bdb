/*
 * A message is assembled by EmailMessageBuilder: callers chain setters, then build() copies the
 * builder's state into a new message. Nullable fields come out as Optional. The recipient and
 * attachment lists come out as lists that are empty when nothing was added. The constructor is
 * private, so the builder is the only way to create a message.
 */
package com.dorsadex.odf.mail;

import java.time.ZonedDateTime;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.Objects;
import java.util.Optional;

/**
 * A mail message independent of the mail server API. Recipient and attachment lists are never null;
 * every other field may be absent. Messages read from a server carry the server's id, which the
 * client operations on an existing message need.
 */
public class OdfEmailMessage {

    /**
     * The EWS client turns this value into an ItemId for remove, mark and move.
     */
    private final String id;
    private final String internetMessageId;
    private final String subject;
    private final OdfEmailAddress from;
    private final List<OdfEmailAddress> to;
    private final List<OdfEmailAddress> cc;
    private final List<OdfEmailAddress> bcc;
    private final List<OdfEmailAddress> replyTo;
    private final String importance;
    /**
     * This is a primitive, so a message whose builder never called unread(true) reports false,
     * meaning read.
     */
    private final boolean unread;
    private final ZonedDateTime createdAt;
    private final ZonedDateTime sentAt;
    private final ZonedDateTime receivedAt;
    private final String html;
    private final String text;
    private final String parentFolder;
    private final List<OdfEmailAttachment> attachments;
    private final byte[] emlFile;

    /**
     * Only build() calls this constructor, and it reads the builder's fields directly.
     */
    private OdfEmailMessage(EmailMessageBuilder builder) {
        id = builder.id;
        internetMessageId = builder.internetMessageId;
        subject = builder.subject;
        from = builder.from;
        // Each list is copied. Adding to the builder after build() does not change this message,
        // so one builder can build several messages that differ only in later additions.
        to = new ArrayList<>(builder.to);
        cc = new ArrayList<>(builder.cc);
        bcc = new ArrayList<>(builder.bcc);
        replyTo = new ArrayList<>(builder.replyTo);
        importance = builder.importance;
        unread = builder.unread;
        createdAt = builder.createdAt;
        sentAt = builder.sentAt;
        receivedAt = builder.receivedAt;
        html = builder.html;
        text = builder.text;
        parentFolder = builder.parentFolder;
        attachments = new ArrayList<>(builder.attachments);
        // Unlike the lists, the byte array is not copied, so the message and the builder share it.
        emlFile = builder.emlFile;
    }

    public static EmailMessageBuilder builder() {
        return new EmailMessageBuilder();
    }

    /**
     * Nullable fields are wrapped in Optional, so a message built with no id or subject gives
     * Optional.empty() instead of null.
     */
    public Optional<String> getId() {
        return Optional.ofNullable(id);
    }

    public Optional<String> getInternetMessageId() {
        return Optional.ofNullable(internetMessageId);
    }

    public Optional<String> getSubject() {
        return Optional.ofNullable(subject);
    }

    public Optional<OdfEmailAddress> getFrom() {
        return Optional.ofNullable(from);
    }

    /**
     * Returns the message's own list rather than a copy, so a caller's changes to it show in this
     * message; the same holds for cc, bcc, replyTo and attachments.
     */
    public List<OdfEmailAddress> getTo() {
        return to;
    }

    public List<OdfEmailAddress> getCc() {
        return cc;
    }

    public List<OdfEmailAddress> getBcc() {
        return bcc;
    }

    public List<OdfEmailAddress> getReplyTo() {
        return replyTo;
    }

    public Optional<String> getImportance() {
        return Optional.ofNullable(importance);
    }

    public boolean isUnread() {
        return unread;
    }

    public Optional<ZonedDateTime> getCreatedAt() {
        return Optional.ofNullable(createdAt);
    }

    public Optional<ZonedDateTime> getSentAt() {
        return Optional.ofNullable(sentAt);
    }

    public Optional<ZonedDateTime> getReceivedAt() {
        return Optional.ofNullable(receivedAt);
    }

    public Optional<String> getHtml() {
        return Optional.ofNullable(html);
    }

    public Optional<String> getText() {
        return Optional.ofNullable(text);
    }

    public Optional<String> getParentFolder() {
        return Optional.ofNullable(parentFolder);
    }

    /**
     * File attachments, inline ones included.
     */
    public List<OdfEmailAttachment> getAttachments() {
        return attachments;
    }

    /**
     * Every attachment the message carries; the same list as {@link #getAttachments()}, so both
     * mail server clients send all of them.
     */
    public Collection<OdfEmailAttachment> getAllAttachments() {
        return attachments;
    }

    /**
     * The raw MIME content of a message read from a server.
     */
    public Optional<byte[]> getEmlFile() {
        return Optional.ofNullable(emlFile);
    }

    /**
     * Every setter accepts null, which leaves the field unset. The list setters and the single
     * address and attachment setters add to what was set before.
     */
    public static class EmailMessageBuilder {
        /**
         * The builder fields mirror the message fields one for one, and build() copies them over.
         */
        private String id;
        private String internetMessageId;
        private String subject;
        private OdfEmailAddress from;
        /**
         * The list fields start empty and are final, so setters append rather than replace: to(a)
         * followed by to(b) gives [a, b].
         */
        private final List<OdfEmailAddress> to = new ArrayList<>();
        private final List<OdfEmailAddress> cc = new ArrayList<>();
        private final List<OdfEmailAddress> bcc = new ArrayList<>();
        private final List<OdfEmailAddress> replyTo = new ArrayList<>();
        private String importance;
        /**
         * Stays false unless unread(true) is called.
         */
        private boolean unread;
        private ZonedDateTime createdAt;
        private ZonedDateTime sentAt;
        private ZonedDateTime receivedAt;
        private String html;
        private String text;
        private String parentFolder;
        private final List<OdfEmailAttachment> attachments = new ArrayList<>();
        private byte[] emlFile;

        public EmailMessageBuilder id(String id) {
            this.id = id;
            return this;
        }

        public EmailMessageBuilder internetMessageId(String internetMessageId) {
            this.internetMessageId = internetMessageId;
            return this;
        }

        public EmailMessageBuilder subject(String subject) {
            this.subject = subject;
            return this;
        }

        public EmailMessageBuilder from(OdfEmailAddress from) {
            this.from = from;
            return this;
        }

        /**
         * Varargs form for one or a few addresses. Calling to() with no arguments adds nothing,
         * and null elements are dropped by addAll.
         */
        public EmailMessageBuilder to(OdfEmailAddress... to) {
            return to(Arrays.asList(to));
        }

        public EmailMessageBuilder to(List<OdfEmailAddress> to) {
            return addAll(this.to, to);
        }

        /**
         * cc, bcc and replyTo have only the list form.
         */
        public EmailMessageBuilder cc(List<OdfEmailAddress> cc) {
            return addAll(this.cc, cc);
        }

        public EmailMessageBuilder bcc(List<OdfEmailAddress> bcc) {
            return addAll(this.bcc, bcc);
        }

        public EmailMessageBuilder replyTo(List<OdfEmailAddress> replyTo) {
            return addAll(this.replyTo, replyTo);
        }

        public EmailMessageBuilder importance(String importance) {
            this.importance = importance;
            return this;
        }

        public EmailMessageBuilder unread(boolean unread) {
            this.unread = unread;
            return this;
        }

        public EmailMessageBuilder createdAt(ZonedDateTime createdAt) {
            this.createdAt = createdAt;
            return this;
        }

        public EmailMessageBuilder sentAt(ZonedDateTime sentAt) {
            this.sentAt = sentAt;
            return this;
        }

        public EmailMessageBuilder receivedAt(ZonedDateTime receivedAt) {
            this.receivedAt = receivedAt;
            return this;
        }

        public EmailMessageBuilder html(String html) {
            this.html = html;
            return this;
        }

        public EmailMessageBuilder text(String text) {
            this.text = text;
            return this;
        }

        public EmailMessageBuilder parentFolder(String parentFolder) {
            this.parentFolder = parentFolder;
            return this;
        }

        /**
         * Appends to the attachments already set: attachments(List.of(a)) followed by
         * attachments(b) leaves [a, b].
         */
        public EmailMessageBuilder attachments(List<OdfEmailAttachment> attachments) {
            return addAll(this.attachments, attachments);
        }

        public EmailMessageBuilder attachments(OdfEmailAttachment attachment) {
            // Returns early for a null attachment; addAll would drop the null element in any case.
            return attachment == null ? this : attachments(Arrays.asList(attachment));
        }

        public EmailMessageBuilder emlFile(byte[] emlFile) {
            this.emlFile = emlFile;
            return this;
        }

        public OdfEmailMessage build() {
            // Each call builds a new message from the builder's current state, and the builder
            // stays usable afterwards.
            return new OdfEmailMessage(this);
        }

        /**
         * Shared append step for all list setters. A null list is ignored and null elements are
         * dropped, so to(Arrays.asList(a, null, b)) adds only a and b.
         */
        private <T> EmailMessageBuilder addAll(List<T> target, List<T> values) {
            if (values != null) {
                // Values are added in the given order and duplicates are kept, so the same address
                // given twice appears twice.
                values.stream().filter(Objects::nonNull).forEach(target::add);
            }
            return this;
        }
    }
}
