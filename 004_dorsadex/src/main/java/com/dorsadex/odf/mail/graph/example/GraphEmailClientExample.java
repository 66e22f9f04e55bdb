/*
 * The main method drives the client in a fixed order. message, attachment and print are local
 * helpers that turn strings into model objects and model objects back into console lines.
 */
package com.dorsadex.odf.mail.graph.example;

import com.dorsadex.odf.mail.EmailFolder;
import com.dorsadex.odf.mail.FetchOptions;
import com.dorsadex.odf.mail.OdfEmailAddress;
import com.dorsadex.odf.mail.OdfEmailAttachment;
import com.dorsadex.odf.mail.OdfEmailMessage;
import com.dorsadex.odf.mail.graph.GraphEmailClient;
import com.dorsadex.odf.mail.graph.GraphEmailClientConfiguration;
import com.dorsadex.odf.mail.util.RetryStrategy;

import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.UUID;
import java.util.stream.Collectors;

/**
 * Works on one mailbox through Graph as a bot does: sends two messages with attachments to the
 * mailbox itself, fetches its unread messages of that subject, marks the first one read and moves it
 * to Inbox/Processed, then prints what it fetched and what is still unread. The service root is the
 * system property {@code graph.service-root}, the user the property {@code graph.user}.
 */
public final class GraphEmailClientExample {
    private GraphEmailClientExample() {
    }

    public static void main(String[] args) {
        String user = System.getProperty("graph.user", "robot@dorsadex.test");
        // Only the user and the service root come from system properties; the other values are
        // fixed, so by default requests go to a local server.
        GraphEmailClient client = new GraphEmailClient(GraphEmailClientConfiguration.builder()
                .tenantId("0c6b2a1e-7d3f-4e55-9a0b-1f2e3d4c5b6a")
                .clientId("odf-mail-example")
                .clientSecret("example-secret")
                .endpoint("https://graph.microsoft.com/.default")
                .userId(user)
                .retryStrategy(new RetryStrategy(2))
                .serviceRoot(System.getProperty("graph.service-root", "http://127.0.0.1:18082/v1.0"))
                .build());

        // The random eight-character suffix, as in "Invoices 3f2a9c1e", makes the subject unique
        // per run. The fetches below therefore see only this run's messages.
        String subject = "Invoices " + UUID.randomUUID().toString().substring(0, 8);
        // Both messages are addressed to the mailbox's own user, so the fetch from Inbox can find
        // them.
        client.sendMessage(message(user, subject, "Invoice 1001 attached.",
                attachment("1001.pdf", "application/pdf", "%PDF-1.4 invoice 1001")));
        client.sendMessage(message(user, subject, "Invoices 1002 and 1003 attached.",
                attachment("1002.pdf", "application/pdf", "%PDF-1.4 invoice 1002"),
                attachment("1003.csv", "text/csv", "item,qty\nwidget,3\n")));

        EmailFolder inbox = EmailFolder.named("Inbox");
        // The results are collected into a list because the messages are reused below and a stream
        // can be consumed only once. unread.get(0) then needs at least one fetched message; an
        // empty list makes it throw IndexOutOfBoundsException.
        List<OdfEmailMessage> unread = client.fetchUnreadMessagesBySubject(inbox, subject, new FetchOptions())
                .collect(Collectors.toList());
        // Marking and moving use the server id carried by the fetched message. The objects in
        // unread keep the state they had when fetched.
        client.markMessageAsRead(unread.get(0));
        client.moveMessage(unread.get(0), EmailFolder.named("Inbox", "Processed"));

        System.out.println("fetched " + unread.size() + " unread messages with subject '" + subject + "':");
        unread.forEach(GraphEmailClientExample::print);
        // Prints the text of the message that was marked and moved, for example "Invoice 1001
        // attached." when that message was fetched first.
        System.out.println("marked read and moved to Inbox/Processed: " + unread.get(0).getText().orElse(""));
        // These fetches run after the mark and the move, so they see the mailbox as changed, and
        // count() consumes each stream.
        System.out.println("still unread: " + client.fetchUnreadMessagesBySubject(inbox, subject, new FetchOptions()).count());
        System.out.println("in Inbox/Processed: " + client.fetchMessagesBySubject(EmailFolder.named("Inbox", "Processed"),
                subject, new FetchOptions()).count());
    }

    private static OdfEmailMessage message(String user, String subject, String text, OdfEmailAttachment... attachments) {
        return OdfEmailMessage.builder()
                .to(OdfEmailAddress.of(user, "Invoice robot"))
                .subject(subject)
                .text(text)
                .attachments(List.of(attachments))
                .build();
    }

    private static OdfEmailAttachment attachment(String name, String mimeType, String content) {
        // The content is the UTF-8 bytes of the given string. The attachment is not inline and has
        // no content id or id, as is usual for a new attachment.
        return new OdfEmailAttachment(name, content.getBytes(StandardCharsets.UTF_8), mimeType, false, null, null);
    }

    private static void print(OdfEmailMessage message) {
        // A missing sender or received time prints as "?", and recipients are joined with commas.
        System.out.println("- from " + message.getFrom().map(OdfEmailAddress::getAddress).orElse("?")
                + " to " + message.getTo().stream().map(OdfEmailAddress::getAddress).collect(Collectors.joining(", "))
                + ", received " + message.getReceivedAt().map(Object::toString).orElse("?")
                + ": " + message.getText().orElse(""));
        // Content is decoded as UTF-8 with newlines shown as " | ", so the CSV
        // "item,qty\nwidget,3\n" prints as "item,qty | widget,3 | ".
        message.getAttachments().forEach(a -> System.out.println("    " + a.getFileName() + " (" + a.getMimeType() + ", "
                + a.getContent().length + " bytes): " + new String(a.getContent(), StandardCharsets.UTF_8).replace("\n", " | ")));
        // Prints the MIME size when the client filled emlFile, otherwise "none".
        System.out.println("    MIME content: " + message.getEmlFile().map(eml -> eml.length + " bytes").orElse("none"));
    }
}
