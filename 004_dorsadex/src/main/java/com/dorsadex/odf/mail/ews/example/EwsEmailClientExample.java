/*
 * Command-line demo of the EWS client. It builds a client from system properties and sends one
 * text message with the given files attached. It then fetches messages by subject from Sent Items
 * and prints one summary line for each message found.
 */
package com.dorsadex.odf.mail.ews.example;

import com.dorsadex.odf.mail.EmailFolder;
import com.dorsadex.odf.mail.FetchOptions;
import com.dorsadex.odf.mail.OdfEmailAddress;
import com.dorsadex.odf.mail.OdfEmailAttachment;
import com.dorsadex.odf.mail.OdfEmailMessage;
import com.dorsadex.odf.mail.ews.EwsEmailClient;
import com.dorsadex.odf.mail.ews.EwsEmailClientConfiguration;
import com.dorsadex.odf.mail.util.RetryStrategy;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

import microsoft.exchange.webservices.data.core.enumeration.misc.ExchangeVersion;

/**
 * Sends a message through EWS as a mail user does: {@code <to> <subject> <file>...}, each file
 * attached, then prints what the sender's Sent Items holds under that subject. The endpoint is the
 * system property {@code ews.url}, the sender {@code ews.user} with the password {@code ews.password}.
 */
public final class EwsEmailClientExample {
	private EwsEmailClientExample() {
	}

	public static void main(String[] args) throws IOException {
		String user = System.getProperty("ews.user", "customer@regression.test");
		// RetryStrategy(2) gives each server request two attempts before it fails.
		EwsEmailClient client = new EwsEmailClient(new EwsEmailClientConfiguration(
			System.getProperty("ews.url", "http://127.0.0.1:18081/EWS/Exchange.asmx"), user,
			System.getProperty("ews.password", "secret"), ExchangeVersion.Exchange2010_SP2, new RetryStrategy(2)));

		List<OdfEmailAttachment> attachments = new ArrayList<>();
		// Arguments from index 2 onward are file paths. With only a recipient and a subject given,
		// the message goes out with no attachments and the text "0 files attached.".
		for (int i = 2; i < args.length; i++) {
			Path file = Paths.get(args[i]);
			// Files.probeContentType may return null when the type cannot be determined, and the
			// attachment then gets a null MIME type. Attachments are not inline and have no
			// content id or server id yet.
			attachments.add(new OdfEmailAttachment(file.getFileName().toString(), Files.readAllBytes(file),
				Files.probeContentType(file), false, null, null));
		}
		client.sendMessage(OdfEmailMessage.builder()
			.to(OdfEmailAddress.of(args[0]))
			.subject(args[1])
			.text(attachments.size() + " files attached.")
			.attachments(attachments)
			.build());

		// This matches every Sent Items message with exactly this subject, so messages from
		// earlier runs with the same subject are printed too. Plain FetchOptions neither creates
		// the folder nor marks anything as read.
		client.fetchMessagesBySubject(EmailFolder.named("Sent Items"), args[1], new FetchOptions()).forEach(sent ->
			System.out.println("sent '" + args[1] + "' from " + user + " to " + args[0] + " with " + sent.getAttachments().size()
				+ " attachments, " + sent.getEmlFile().map(eml -> eml.length).orElse(0) + " bytes of MIME"));
	}
}
