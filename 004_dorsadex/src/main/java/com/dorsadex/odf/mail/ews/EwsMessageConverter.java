/*
 * Converts mail messages both ways between the library's OdfEmailMessage model and the Exchange
 * Web Services EmailMessage type, using the ExchangeService given at construction. Each field copy
 * goes through setOrThrow, getOrThrow or setOptionalOrThrow. These run a value-producing Callable
 * and a consumer, and turn any exception into an EwsEmailClientException whose message names the
 * step that failed. Reading a message also makes more calls through the service: it binds the
 * message again by id to get a plain-text body, and it loads each file attachment.
 */
package com.dorsadex.odf.mail.ews;

import com.dorsadex.odf.mail.MessageConverter;
import com.dorsadex.odf.mail.OdfEmailAddress;
import com.dorsadex.odf.mail.OdfEmailAttachment;
import com.dorsadex.odf.mail.OdfEmailMessage;
import com.dorsadex.odf.mail.util.ThrowingConsumer;

import java.time.Instant;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.concurrent.Callable;
import java.util.function.Function;
import java.util.stream.Collectors;

import lombok.AccessLevel;
import lombok.RequiredArgsConstructor;
import microsoft.exchange.webservices.data.core.ExchangeService;
import microsoft.exchange.webservices.data.core.PropertySet;
import microsoft.exchange.webservices.data.core.enumeration.property.BasePropertySet;
import microsoft.exchange.webservices.data.core.enumeration.property.BodyType;
import microsoft.exchange.webservices.data.core.enumeration.property.Importance;
import microsoft.exchange.webservices.data.core.service.item.EmailMessage;
import microsoft.exchange.webservices.data.property.complex.Attachment;
import microsoft.exchange.webservices.data.property.complex.EmailAddress;
import microsoft.exchange.webservices.data.property.complex.EmailAddressCollection;
import microsoft.exchange.webservices.data.property.complex.FileAttachment;
import microsoft.exchange.webservices.data.property.complex.MessageBody;

/**
 * Lombok generates a package-private constructor that takes the service, so only code in this
 * package can build a converter.
 */
@RequiredArgsConstructor(access = AccessLevel.PACKAGE)
public class EwsMessageConverter implements MessageConverter<EmailMessage> {

	/**
	 * Used to create new native messages, and when reading, to bind a second copy of a message
	 * with a text body.
	 */
	private final ExchangeService service;

	@Override
	public EmailMessage toNativeMessage(final OdfEmailMessage msg) {
		// Construction is wrapped so that any failure comes out as 'Error while trying to create
		// new message' and not as a raw exception.
		final EmailMessage nativeMsg = getOrThrow(() -> new EmailMessage(service), errorMessage("create new message"));
		setOrThrow(() -> toNativeMessageBody(msg), nativeMsg::setBody, errorMessage("set message body"));
		// Subject and sender are Optional. An empty one is skipped entirely, so the native message
		// keeps whatever it already had.
		setOptionalOrThrow(msg::getSubject, nativeMsg::setSubject, errorMessage("set email subject"));
		setOptionalOrThrow(() -> msg.getFrom().map(this::toNativeEmailAddress), nativeMsg::setFrom, errorMessage("set 'from' address"));

		// Only each recipient's address string is added to the native collection. The display name
		// held by the ODF address is not passed on.
		msg.getTo().forEach(a -> setOrThrow(a::getAddress, s -> nativeMsg.getToRecipients().add(s), errorMessage("set 'to' address")));

		// Exceptions must be caught inside this lambda because forEach cannot propagate checked
		// ones. Inline attachments use their file name as the Content-ID so an HTML body can refer
		// to them by that name. Non-inline ones get their MIME type instead.
		msg.getAttachments().forEach(att -> {
			try {
				FileAttachment nativeAttachment = nativeMsg.getAttachments().addFileAttachment(att.getFileName(), att.getContent());
				nativeAttachment.setIsInline(att.isInline());
				if (att.isInline()) {
					nativeAttachment.setContentId(att.getFileName());
				} else {
					nativeAttachment.setContentType(att.getMimeType());
				}
			} catch (Exception e) {
				throw errorMessage("set attachment").apply(e);
			}
		});
		msg.getCc().forEach(a -> setOrThrow(a::getAddress, s -> nativeMsg.getCcRecipients().add(s), errorMessage("set 'cc' address")));
		msg.getBcc().forEach(a -> setOrThrow(a::getAddress, s -> nativeMsg.getBccRecipients().add(s), errorMessage("set 'bcc' address")));
		msg.getReplyTo().forEach(a -> setOrThrow(a::getAddress, s -> nativeMsg.getReplyTo().add(s), errorMessage("set 'replyTo' address")));
		// The importance string must exactly equal the name of an Importance constant. Otherwise
		// valueOf throws IllegalArgumentException, which is reported as 'set importance'.
		setOptionalOrThrow(msg::getImportance, s -> nativeMsg.setImportance(Importance.valueOf(s)), errorMessage("set importance"));
		// The ODF model stores unread while EWS stores read, so the flag is negated: unread true
		// becomes isRead false.
		setOrThrow(msg::isUnread, unread -> nativeMsg.setIsRead(!unread), errorMessage("set read status"));
		return nativeMsg;
	}

	@Override
	public OdfEmailMessage toOdfMessage(EmailMessage nativeMessage) {
		OdfEmailMessage.EmailMessageBuilder builder = OdfEmailMessage.builder();
		// Each getter runs inside setOrThrow, so the first property that fails aborts the whole
		// conversion with an exception naming that property. No partly built message is returned.
		setOrThrow(() -> nativeMessage.getId().toString(), builder::id, errorMessage("retrieve id"));
		setOrThrow(nativeMessage::getInternetMessageId, builder::internetMessageId, errorMessage("retrieve internetMessageId"));
		setOrThrow(nativeMessage::getSubject, builder::subject, errorMessage("retrieve subject"));
		setOrThrow(() -> toOdfEmailAddress(nativeMessage.getFrom()), builder::from, errorMessage("retrieve 'from' address"));
		setOrThrow(() -> toOdfEmailAddresses(nativeMessage.getToRecipients()), builder::to, errorMessage("retrieve 'to' address"));
		setOrThrow(() -> toOdfEmailAddresses(nativeMessage.getCcRecipients()), builder::cc, errorMessage("retrieve 'cc' address"));
		setOrThrow(() -> toOdfEmailAddresses(nativeMessage.getBccRecipients()), builder::bcc, errorMessage("retrieve 'bcc' address"));
		setOrThrow(() -> toOdfEmailAddresses(nativeMessage.getReplyTo()), builder::replyTo, errorMessage("retrieve 'replyTo' address"));
		setOrThrow(() -> nativeMessage.getImportance().toString(), builder::importance, errorMessage("retrieve importance"));

		// Each java.util.Date becomes a UTC ZonedDateTime via its epoch milliseconds, so getTime()
		// of 0 gives 1970-01-01T00:00Z. A null date fails inside the wrapper and is reported with
		// that date's step name.
		setOrThrow(() -> ZonedDateTime.ofInstant(Instant.ofEpochMilli(nativeMessage.getDateTimeCreated().getTime()), ZoneId.of("Z")), builder::createdAt, errorMessage("retrieve created date"));
		setOrThrow(() -> ZonedDateTime.ofInstant(Instant.ofEpochMilli(nativeMessage.getDateTimeSent().getTime()), ZoneId.of("Z")), builder::sentAt, errorMessage("retrieve sent date"));
		setOrThrow(() -> ZonedDateTime.ofInstant(Instant.ofEpochMilli(nativeMessage.getDateTimeReceived().getTime()), ZoneId.of("Z")), builder::receivedAt, errorMessage("retrieve received date"));

		// html is set only when the loaded body is of type HTML. A text-only body leaves html
		// unset here.
		setOrThrow(nativeMessage::getBody, body -> {
			if (body.getBodyType() == BodyType.HTML) {
				builder.html(body.toString());
			}
		}, errorMessage("retrieve message body as html"));

		// A second bind asks the server for the same message with its body as Text. This fills
		// text even when the loaded body is HTML, at the cost of one extra request per message.
		setOrThrow(() -> {
			PropertySet textPropertySet = new PropertySet(BasePropertySet.FirstClassProperties);
			textPropertySet.setRequestedBodyType(BodyType.Text);
			EmailMessage textMsg = EmailMessage.bind(service, nativeMessage.getId(), textPropertySet);
			return textMsg.getBody().toString();
		}, builder::text, errorMessage("retrieve message body as text"));

		setOrThrow(() -> nativeMessage.getParentFolderId().toString(), builder::parentFolder, errorMessage("retrieve parent folder"));
		// Attachments load one at a time through toOdfAttachments. The first failure aborts with
		// the 'retrieve attechments' step message.
		setOrThrow(() -> toOdfAttachments(nativeMessage), builder::attachments, errorMessage("retrieve attechments"));
		setOrThrow(() -> nativeMessage.getMimeContent().getContent(), builder::emlFile, errorMessage("retrieve eml file"));
		return builder.build();
	}

	/**
	 * The plain text is set first, and a present HTML value then switches the body type and
	 * replaces it. So HTML wins when both exist, and with neither the body text is an empty
	 * string.
	 */
	private MessageBody toNativeMessageBody(OdfEmailMessage odfEmailMessage) {
		MessageBody messageBody = new MessageBody();
		messageBody.setText(odfEmailMessage.getText().orElse(""));

		odfEmailMessage.getHtml().ifPresent(html -> {
			messageBody.setBodyType(BodyType.HTML);
			messageBody.setText(html);
		});
		return messageBody;
	}


	/**
	 * Every space in the address is removed wherever it appears. Only the address is set on the
	 * native EmailAddress, not a name.
	 */
	private EmailAddress toNativeEmailAddress(OdfEmailAddress odfEmailAddress) {
		EmailAddress emailAddress = new EmailAddress();
		emailAddress.setAddress(odfEmailAddress.getAddress().replace(" ", ""));
		return emailAddress;
	}

	/**
	 * Keeps the order of the collection's items, one ODF address per native address.
	 */
	private List<OdfEmailAddress> toOdfEmailAddresses(EmailAddressCollection addressCollection) {
		return addressCollection.getItems().stream().map(this::toOdfEmailAddress).collect(Collectors.toList());
	}

	private OdfEmailAddress toOdfEmailAddress(EmailAddress nativeAddress) {
		return OdfEmailAddress.of(nativeAddress.getAddress(), nativeAddress.getName());
	}

	/**
	 * Protected, so a subclass may override it. A checked exception from loading an attachment
	 * propagates to the caller's setOrThrow.
	 */
	protected List<OdfEmailAttachment> toOdfAttachments(EmailMessage nativeMessage) throws Exception {
		List<OdfEmailAttachment> result = new ArrayList<>();
		for (Attachment a : nativeMessage.getAttachments()) {
			result.add(toOdfAttachment(a));
		}
		return result;
	}


	/**
	 * Only a FileAttachment is loaded from the server for its bytes and content type. Any other
	 * attachment kind gets an empty byte array and a null content type, but keeps its name, inline
	 * flag, content id and id.
	 */
	private OdfEmailAttachment toOdfAttachment(Attachment nativeAttachment) throws Exception {
		byte[] content = new byte[0];
		String contentType = null;
		if (nativeAttachment instanceof FileAttachment) {
			FileAttachment fa = (FileAttachment) nativeAttachment;
			fa.load();
			content = fa.getContent();
			contentType = fa.getContentType();
		}
		return new OdfEmailAttachment(
			nativeAttachment.getName(), content, contentType, nativeAttachment.getIsInline(), nativeAttachment.getContentId(), nativeAttachment.getId()
		);
	}

	/**
	 * The returned function prefixes 'Error while trying to ' to the step text and keeps the
	 * original exception as the cause.
	 */
	private Function<Exception, EwsEmailClientException> errorMessage(String message) {
		return e -> new EwsEmailClientException("Error while trying to " + message, e);
	}

	/**
	 * Supplier and consumer share one try block, so a failure in either is wrapped the same way.
	 * Runtime exceptions are wrapped too, because the catch takes any Exception.
	 */
	private <T> void setOrThrow(Callable<T> supplier, ThrowingConsumer<T> consumer, Function<? super Exception, ? extends RuntimeException> wrapWith) {
		try {
			consumer.accept(supplier.call());
		} catch (Exception e) {
			throw wrapWith.apply(e);
		}
	}

	/**
	 * Same wrapping as setOrThrow, but hands the value back to the caller and does not pass it to
	 * a consumer.
	 */
	private <T> T getOrThrow(Callable<T> supplier, Function<? super Exception, ? extends RuntimeException> wrapWith) {
		try {
			return supplier.call();
		} catch (Exception e) {
			throw wrapWith.apply(e);
		}
	}

	/**
	 * An empty Optional skips the consumer. The consumer's exceptions are caught inside the
	 * ifPresent lambda because a plain Consumer cannot throw checked exceptions. Both phases use
	 * the same wrapper.
	 */
	private <T> void setOptionalOrThrow(Callable<Optional<T>> supplier, ThrowingConsumer<T> consumer, Function<? super Exception, ? extends RuntimeException> wrapWith) {
		Optional<T> value;
		try {
			value = supplier.call();
		} catch (Exception e) {
			throw wrapWith.apply(e);
		}

		value.ifPresent(t -> {
			try {
				consumer.accept(t);
			} catch (Exception e) {
				throw wrapWith.apply(e);
			}
		});
	}
}
