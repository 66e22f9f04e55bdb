/*
 * Exercises EwsEmailClient against the local EWS server held in EWS, started once for the class
 * and shared by both tests, each of which uses mailboxes of its own. One test follows a mail from
 * the customer mailbox to the robot mailbox through subject and unread fetches, marking as read,
 * the sender's Sent Items, a move into a subfolder and removal; the other checks how a missing
 * folder is treated.
 */
package com.dorsadex.odf.mail.ews;

import com.dorsadex.odf.mail.EmailFolder;
import com.dorsadex.odf.mail.FetchOptions;
import com.dorsadex.odf.mail.OdfEmailAddress;
import com.dorsadex.odf.mail.OdfEmailAttachment;
import com.dorsadex.odf.mail.OdfEmailMessage;
import com.dorsadex.odf.mail.util.RetryStrategy;
import com.dorsadex.standin.ews.EwsStandIn;

import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.stream.Collectors;

import microsoft.exchange.webservices.data.core.enumeration.misc.ExchangeVersion;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

class EwsEmailClientTest {
    private static final EmailFolder INBOX = EmailFolder.named("Inbox");
    private static final EwsStandIn EWS = new EwsStandIn();

    @BeforeAll
    static void startEws() throws Exception {
        EWS.start(0);
    }

    @AfterAll
    static void stopEws() {
        EWS.stop();
    }

    /**
     * All clients share one server and password and differ only in user, which decides whose
     * folders the calls see; a RetryStrategy of one attempt makes any failure surface on the first
     * call.
     */
    private static EwsEmailClient client(String user) {
        return new EwsEmailClient(new EwsEmailClientConfiguration(EWS.url() + "/EWS/Exchange.asmx", user, "secret",
                ExchangeVersion.Exchange2010_SP2, new RetryStrategy(1)));
    }

    @Test
    void sentMailIsFetchedMarkedReadMovedAndRemoved() {
        EwsEmailClient customer = client("customer@ews.test");
        EwsEmailClient robot = client("robot@ews.test");
        customer.sendMessage(OdfEmailMessage.builder().to(OdfEmailAddress.of("robot@ews.test")).subject("Order 7")
                .text("Two invoices").attachments(List.of(
                        new OdfEmailAttachment("1.pdf", "%PDF one".getBytes(StandardCharsets.UTF_8), "application/pdf", false, null, null),
                        new OdfEmailAttachment("2.pdf", "%PDF two".getBytes(StandardCharsets.UTF_8), "application/pdf", false, null, null)))
                .build());
        // A second unread mail that the subject filter must skip and that stays unread, since only
        // the Order 7 fetch marks as read.
        customer.sendMessage(OdfEmailMessage.builder().to(OdfEmailAddress.of("robot@ews.test")).subject("Other").text("-").build());

        List<OdfEmailMessage> fetched = robot.fetchMessagesBySubject(INBOX, "Order 7", new FetchOptions().markAsRead())
                .collect(Collectors.toList());

        assertEquals(1, fetched.size());
        OdfEmailMessage message = fetched.get(0);
        assertEquals("customer@ews.test", message.getFrom().get().getAddress());
        assertEquals("robot@ews.test", message.getTo().get(0).getAddress());
        assertEquals("Two invoices", message.getText().get());
        assertTrue(message.getReceivedAt().isPresent());
        // Attachments come back in the order they were sent, each rendered as name:content for
        // comparison.
        assertEquals(List.of("1.pdf:%PDF one", "2.pdf:%PDF two"), message.getAttachments().stream()
                .map(a -> a.getFileName() + ":" + new String(a.getContent(), StandardCharsets.UTF_8)).collect(Collectors.toList()));
        assertTrue(new String(message.getEmlFile().get(), StandardCharsets.UTF_8).contains("Subject: Order 7"));
        // Only Other is still unread, so markAsRead took effect on the earlier fetch.
        assertEquals(List.of("Other"), robot.fetchUnreadMessages(INBOX, new FetchOptions())
                .map(m -> m.getSubject().get()).collect(Collectors.toList()));
        assertEquals(1, customer.fetchMessagesBySubject(EmailFolder.named("Sent Items"), "Order 7", new FetchOptions()).count());

        robot.moveMessage(message, EmailFolder.named("Inbox", "Processed"));
        assertEquals(0, robot.fetchMessagesBySubject(INBOX, "Order 7", new FetchOptions()).count());
        // The first mail in Processed is the moved one, since nothing else was moved there.
        OdfEmailMessage moved = robot.fetchMessages(EmailFolder.named("Inbox", "Processed"), new FetchOptions())
                .findFirst().get();
        robot.removeMessage(moved);
        // Removing does not erase the mail: the test expects it in Deleted Items.
        assertEquals(1, robot.fetchMessagesBySubject(EmailFolder.named("Deleted Items"), "Order 7", new FetchOptions()).count());
    }

    @Test
    void missingFolderIsAnErrorUnlessItIsToBeCreated() {
        EwsEmailClient robot = client("folders@ews.test");

        // The exception comes from the fetchMessages call itself, since the lambda never consumes
        // the stream.
        assertThrows(EwsEmailClientException.class, () -> robot.fetchMessages(EmailFolder.named("Inbox", "Later"), new FetchOptions()));
        // With createPathIfAbsent the same path is created and fetches as empty.
        assertEquals(0, robot.fetchMessages(EmailFolder.named("Inbox", "Later"), new FetchOptions().createPathIfAbsent()).count());
    }
}
