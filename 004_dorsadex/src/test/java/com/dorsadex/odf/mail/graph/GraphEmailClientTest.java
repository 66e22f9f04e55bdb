/*
 * Exercises GraphEmailClient against the local Graph server held in GRAPH, started once for the
 * class. Before each test a random user id gives a mailbox no other test has touched, and
 * message() addresses every mail to that same user, so each send shows up in both its Inbox and
 * its Sent Items. The tests cover inline and plain attachments, read and unread marking, batch
 * limits, moving, removing and unknown folders.
 */
package com.dorsadex.odf.mail.graph;

import com.dorsadex.odf.mail.EmailFolder;
import com.dorsadex.odf.mail.FetchOptions;
import com.dorsadex.odf.mail.OdfEmailAddress;
import com.dorsadex.odf.mail.OdfEmailAttachment;
import com.dorsadex.odf.mail.OdfEmailMessage;
import com.dorsadex.odf.mail.util.RetryStrategy;
import com.dorsadex.standin.graph.GraphStandIn;

import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.UUID;
import java.util.stream.Collectors;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

class GraphEmailClientTest {
    private static final EmailFolder INBOX = EmailFolder.named("Inbox");
    private static final GraphStandIn GRAPH = new GraphStandIn();

    /**
     * Reset before every test by newMailbox, so no state carries over between tests.
     */
    private String user;
    private GraphEmailClient client;

    @BeforeAll
    static void startGraph() throws Exception {
        GRAPH.start(0);
    }

    @AfterAll
    static void stopGraph() {
        GRAPH.stop();
    }

    @BeforeEach
    void newMailbox() {
        user = UUID.randomUUID() + "@dorsadex.test";
        // The tenant, client and endpoint values are fixed; serviceRoot sends every request to the
        // local server, and a single attempt makes failures immediate.
        client = new GraphEmailClient(GraphEmailClientConfiguration.builder()
                .tenantId("tenant").clientId("client").clientSecret("secret")
                .endpoint("https://graph.microsoft.com/.default").userId(user)
                .retryStrategy(new RetryStrategy(1)).serviceRoot(GRAPH.url() + "/v1.0").build());
    }

    @Test
    void sendsWithAndWithoutAttachmentsAndReadsBothBack() {
        // Inline, with content id logo, the id that the HTML body refers to through cid:logo.
        OdfEmailAttachment logo = new OdfEmailAttachment("logo.png", new byte[] {1, 2, 3}, "image/png", true, "logo", null);
        // The apostrophe checks that fetchMessagesBySubject still matches a subject containing a
        // quote.
        client.sendMessage(message("O'Neil's order").html("<p>Order <img src=\"cid:logo\"></p>")
                .cc(List.of(OdfEmailAddress.of("cc@dorsadex.test", "Copy")))
                .bcc(List.of(OdfEmailAddress.of("bcc@dorsadex.test")))
                .attachments(List.of(logo, attachment("order.csv"))).build());
        client.sendMessage(message("Plain").text("no attachments").build());

        OdfEmailMessage order = client.fetchMessagesBySubject(INBOX, "O'Neil's order", new FetchOptions()).findFirst().get();
        // The sender is the same user, since the client sends from its own mailbox.
        assertEquals(user, order.getFrom().get().getAddress());
        assertEquals("Robot", order.getTo().get(0).getPersonal());
        assertEquals("cc@dorsadex.test", order.getCc().get(0).getAddress());
        // A Bcc recipient is not visible on the received copy.
        assertTrue(order.getBcc().isEmpty());
        // With an HTML body, getText is expected to give the same value as getHtml.
        assertEquals(order.getHtml(), order.getText());
        assertEquals(List.of("logo.png", "order.csv"), order.getAttachments().stream()
                .map(OdfEmailAttachment::getFileName).collect(Collectors.toList()));
        assertTrue(order.getAttachments().get(0).isInline());
        assertEquals("logo", order.getAttachments().get(0).getContentId());
        // The content is the file name's bytes, as attachment() builds it.
        assertArrayEquals("order.csv".getBytes(StandardCharsets.UTF_8), order.getAttachments().get(1).getContent());
        assertTrue(new String(order.getEmlFile().get(), StandardCharsets.UTF_8).contains("filename=order.csv"));

        OdfEmailMessage plain = client.fetchMessagesBySubject(INBOX, "Plain", new FetchOptions()).findFirst().get();
        assertEquals("no attachments", plain.getText().get());
        assertFalse(plain.getHtml().isPresent());
        assertTrue(plain.getAttachments().isEmpty());
        // Exactly the two mails this test sent, since the mailbox is new.
        assertEquals(2, client.fetchMessages(EmailFolder.named("Sent Items"), new FetchOptions()).count());
    }

    @Test
    void marksReadAndUnreadAndReadsOnlyTheFirstBatch() {
        for (int i = 0; i < 3; i++) {
            client.sendMessage(message("Invoice").text("invoice " + i).build());
        }
        client.sendMessage(message("Other").text("other").build());

        // All three Invoice mails are returned and marked read; Other does not match and stays
        // unread.
        assertEquals(3, client.fetchUnreadMessagesBySubject(INBOX, "Invoice", new FetchOptions().markAsRead()).count());
        assertEquals(0, client.fetchUnreadMessagesBySubject(INBOX, "Invoice", new FetchOptions()).count());
        OdfEmailMessage other = client.fetchUnreadMessages(INBOX, new FetchOptions()).findFirst().get();
        assertEquals("Other", other.getSubject().get());

        client.markMessageAsRead(other);
        assertEquals(0, client.fetchUnreadMessages(INBOX, new FetchOptions()).count());
        // fetchMessagesBySubject ignores read state, so all three are marked unread again.
        client.fetchMessagesBySubject(INBOX, "Invoice", new FetchOptions()).forEach(client::markMessageAsUnread);
        // batchSize(2) caps the result at 2 of the 3 unread mails; without it, all 3 come back.
        assertEquals(2, client.fetchUnreadMessages(INBOX, new FetchOptions().batchSize(2)).count());
        assertEquals(3, client.fetchUnreadMessages(INBOX, new FetchOptions()).count());
    }

    @Test
    void movesIntoCreatedFolderAndRemoves() {
        client.sendMessage(message("Move me").text("move").build());
        EmailFolder processed = EmailFolder.named("Inbox", "Processed");
        // Fetching Processed before anything has been moved gives an empty stream, not an error.
        assertEquals(0, client.fetchMessages(processed, new FetchOptions()).count());

        client.moveMessage(client.fetchMessages(INBOX, new FetchOptions()).findFirst().get(), processed);
        // The move took the only mail out of Inbox.
        assertEquals(0, client.fetchMessages(INBOX, new FetchOptions()).count());
        List<OdfEmailMessage> moved = client.fetchMessages(processed, new FetchOptions()).collect(Collectors.toList());
        assertEquals("Move me", moved.get(0).getSubject().get());

        client.removeMessage(moved.get(0));
        // After removal the mail no longer shows in Processed.
        assertEquals(0, client.fetchMessages(processed, new FetchOptions()).count());
    }

    @Test
    void unknownFolderIsAnErrorOnlyWhenMovingInto() {
        client.sendMessage(message("Stay").text("stay").build());
        OdfEmailMessage message = client.fetchMessages(INBOX, new FetchOptions()).findFirst().get();
        EmailFolder unknown = EmailFolder.named("Archive", "2024");

        // Even with createPathIfAbsent this fetch yields nothing, and the later move into the same
        // path still fails.
        assertEquals(0, client.fetchMessages(unknown, new FetchOptions().createPathIfAbsent()).count());
        GraphEmailClientException e = assertThrows(GraphEmailClientException.class, () -> client.moveMessage(message, unknown));
        // The message joins the path segments with a slash.
        assertEquals("Unable to resolve email folder 'Archive/2024'", e.getMessage());
        // A message built with no fields cannot be removed.
        assertThrows(GraphEmailClientException.class, () -> client.removeMessage(OdfEmailMessage.builder().build()));
        // The failed move left the mail in Inbox.
        assertEquals(1, client.fetchMessages(INBOX, new FetchOptions()).count());
    }

    /**
     * The subject, plus the test's own user, named Robot, as the only recipient.
     */
    private OdfEmailMessage.EmailMessageBuilder message(String subject) {
        return OdfEmailMessage.builder().subject(subject).to(OdfEmailAddress.of(user, "Robot"));
    }

    /**
     * The content is the name's UTF-8 bytes, so a read-back check needs only the name.
     */
    private static OdfEmailAttachment attachment(String name) {
        return new OdfEmailAttachment(name, name.getBytes(StandardCharsets.UTF_8), "text/csv", false, null, null);
    }
}
