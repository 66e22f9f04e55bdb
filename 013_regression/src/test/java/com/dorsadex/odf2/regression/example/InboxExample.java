/*
 * Builds an EWS client from system properties that fall back to local defaults. It fetches the
 * Inbox mails whose subject is the first argument and prints one line per mail plus an indented
 * line per attachment.
 */
package com.dorsadex.odf2.regression.example;

import com.dorsadex.odf.mail.EmailFolder;
import com.dorsadex.odf.mail.FetchOptions;
import com.dorsadex.odf.mail.ews.EwsEmailClient;
import com.dorsadex.odf.mail.ews.EwsEmailClientConfiguration;
import com.dorsadex.odf.mail.util.RetryStrategy;

import microsoft.exchange.webservices.data.core.enumeration.misc.ExchangeVersion;

/**
 * Prints the mails in an EWS inbox whose subject is the argument, each with its sender, text and
 * attachments. The endpoint is the system property {@code ews.url}, the mailbox {@code ews.user} with
 * the password {@code ews.password}.
 */
public final class InboxExample {
    private InboxExample() {
    }

    public static void main(String[] args) {
        // The client is built before the argument is read, with Exchange2010_SP2 and a
        // RetryStrategy of 1.
        EwsEmailClient client = new EwsEmailClient(new EwsEmailClientConfiguration(
                System.getProperty("ews.url", "http://127.0.0.1:18081/EWS/Exchange.asmx"),
                System.getProperty("ews.user", "customer@regression.test"), System.getProperty("ews.password", "secret"),
                ExchangeVersion.Exchange2010_SP2, new RetryStrategy(1)));
        // The first argument is required; without it args[0] throws ArrayIndexOutOfBoundsException
        // before any fetch.
        client.fetchMessagesBySubject(EmailFolder.named("Inbox"), args[0], new FetchOptions()).forEach(mail -> {
            // A mail without a sender prints '?' and one without text prints nothing after the
            // colon.
            System.out.println("'" + args[0] + "' from " + mail.getFrom().map(from -> from.getAddress()).orElse("?")
                    + ": " + mail.getText().orElse(""));
            // The printed size is the length of the array that getContent returns.
            mail.getAttachments().forEach(attachment -> System.out.println("  " + attachment.getFileName() + " "
                    + attachment.getMimeType() + ", " + attachment.getContent().length + " bytes"));
        });
    }
}
