package com.dorsadex.odf.service.mail;

import com.dorsadex.odf.service.mail.entity.EmailMessage;
import com.dorsadex.odf.service.mail.exception.EmailMessagingException;

import java.util.List;

/**
 * Provides ability to send email messages
 */
public interface EmailSender {
	/**
	 * Creates email message and sends it
	 *
	 * @param emailMessage entity for sending
	 * @throws EmailMessagingException in case of error
	 */
	void sendEmail(EmailMessage emailMessage) throws EmailMessagingException;

	/**
	 * Creates email message with provided {@code from}, {@code to}, {@code subject}, {@code message text}
	 * and sends it
	 *
	 * @param from        creator
	 * @param to          recipient
	 * @param subject     title
	 * @param messageText body
	 * @throws EmailMessagingException in case of error
	 */
	void sendEmail(String from, String to, String subject, String messageText) throws EmailMessagingException;

	/**
	 * Creates email message with provided {@code from}, {@code to}, {@code subject}, {@code message text}
	 * and sends it
	 *
	 * @param from        creator
	 * @param to          recipients
	 * @param subject     title
	 * @param messageText body
	 * @throws EmailMessagingException in case of error
	 */
	void sendEmail(String from, List<String> to, String subject, String messageText) throws EmailMessagingException;
}
