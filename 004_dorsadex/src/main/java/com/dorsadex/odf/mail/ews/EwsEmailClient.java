/*
 * Implements the mailbox operations against an Exchange server through the EWS Java API. The
 * constructor sets up one ExchangeService with credentials and endpoint. Every later server call
 * goes through request(), which runs it under the configured retry strategy and wraps failures in
 * EwsEmailClientException. Folder paths become folder ids in resolve, with one lookup per name
 * starting at the message folder root, and messages pass through EwsMessageConverter in both
 * directions. A fetch first finds the matching items, then loads their properties in one batch
 * before converting them.
 */
package com.dorsadex.odf.mail.ews;

import com.dorsadex.odf.mail.EmailFolder;
import com.dorsadex.odf.mail.FetchOptions;
import com.dorsadex.odf.mail.Odf2EmailClient;
import com.dorsadex.odf.mail.OdfEmailMessage;
import com.dorsadex.odf.mail.util.RetryStrategy;

import java.net.URI;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.stream.Stream;

import microsoft.exchange.webservices.data.core.ExchangeService;
import microsoft.exchange.webservices.data.core.PropertySet;
import microsoft.exchange.webservices.data.core.enumeration.property.BasePropertySet;
import microsoft.exchange.webservices.data.core.enumeration.property.WellKnownFolderName;
import microsoft.exchange.webservices.data.core.enumeration.search.LogicalOperator;
import microsoft.exchange.webservices.data.core.enumeration.service.ConflictResolutionMode;
import microsoft.exchange.webservices.data.core.enumeration.service.DeleteMode;
import microsoft.exchange.webservices.data.core.service.folder.Folder;
import microsoft.exchange.webservices.data.core.service.item.EmailMessage;
import microsoft.exchange.webservices.data.core.service.item.Item;
import microsoft.exchange.webservices.data.core.service.schema.EmailMessageSchema;
import microsoft.exchange.webservices.data.core.service.schema.FolderSchema;
import microsoft.exchange.webservices.data.core.service.schema.ItemSchema;
import microsoft.exchange.webservices.data.credential.WebCredentials;
import microsoft.exchange.webservices.data.property.complex.FolderId;
import microsoft.exchange.webservices.data.property.complex.ItemId;
import microsoft.exchange.webservices.data.search.FolderView;
import microsoft.exchange.webservices.data.search.ItemView;
import microsoft.exchange.webservices.data.search.filter.SearchFilter;

/**
 * A mailbox client over Exchange Web Services. Folders are found by their display names from the
 * top of the mailbox, as in {@code EmailFolder.named("Inbox", "Processed")}.
 */
public class EwsEmailClient implements Odf2EmailClient {

	/**
	 * The converter also reads the MIME content, which is no first-class property.
	 */
	private static final PropertySet MESSAGE_PROPERTIES = new PropertySet(BasePropertySet.FirstClassProperties, ItemSchema.MimeContent);

	/**
	 * Shared by all operations and by the converter, and configured once in the constructor.
	 */
	private final ExchangeService service;
	private final RetryStrategy retryStrategy;
	private final EwsMessageConverter messageConverter;

	public EwsEmailClient(EwsEmailClientConfiguration configuration) {
		service = new ExchangeService(configuration.getExchangeVersion());
		service.setCredentials(new WebCredentials(configuration.getUser(), configuration.getPassword()));
		// URI.create throws IllegalArgumentException for a malformed endpoint, so a bad
		// configuration fails at construction.
		service.setUrl(URI.create(configuration.getEndpoint()));
		retryStrategy = configuration.getRetryStrategy();
		// The converter is given the same service the client uses.
		messageConverter = new EwsMessageConverter(service);
	}

	@Override
	public Stream<OdfEmailMessage> fetchMessages(EmailFolder folder, FetchOptions fetchOptions) {
		// A null filter makes the private fetchMessages call findItems without a search filter.
		return fetchMessages(folder, null, fetchOptions);
	}

	@Override
	public Stream<OdfEmailMessage> fetchMessagesBySubject(EmailFolder folder, String subject, FetchOptions fetchOptions) {
		// The filter matches the whole subject exactly, not a part of it.
		return fetchMessages(folder, new SearchFilter.IsEqualTo(ItemSchema.Subject, subject), fetchOptions);
	}

	@Override
	public Stream<OdfEmailMessage> fetchUnreadMessages(EmailFolder folder, FetchOptions fetchOptions) {
		return fetchMessages(folder, new SearchFilter.IsEqualTo(EmailMessageSchema.IsRead, false), fetchOptions);
	}

	@Override
	public Stream<OdfEmailMessage> fetchUnreadMessagesBySubject(EmailFolder folder, String subject, FetchOptions fetchOptions) {
		// Both conditions must hold: the message is unread and has exactly this subject.
		return fetchMessages(folder, new SearchFilter.SearchFilterCollection(LogicalOperator.And,
			new SearchFilter.IsEqualTo(EmailMessageSchema.IsRead, false),
			new SearchFilter.IsEqualTo(ItemSchema.Subject, subject)), fetchOptions);
	}

	/**
	 * Reads one page of the folder's messages, all of them unless the options give a batch size. Each
	 * message is converted, and marked as read if the options say so, as the stream is consumed.
	 */
	private Stream<OdfEmailMessage> fetchMessages(EmailFolder folder, SearchFilter searchFilter, FetchOptions fetchOptions) {
		// The folder is resolved before any search, so a missing folder fails here, or is created
		// if the options ask for that.
		final FolderId folderId = resolve(folder, fetchOptions.isCreatePathIfAbsent());
		// Without a batch size the page can hold up to Integer.MAX_VALUE items. With batchSize(10)
		// and 25 matches, only 10 are returned and this call does not return the other 15.
		final ItemView view = new ItemView(fetchOptions.getBatchSize().orElse(Integer.MAX_VALUE));
		final List<Item> items = request("find messages in " + folder, () -> searchFilter == null
			? service.findItems(folderId, view) : service.findItems(folderId, searchFilter, view)).getItems();
		// Returning early skips the property load request when nothing matched.
		if (items.isEmpty()) {
			return Stream.empty();
		}
		// One batch request loads the properties in MESSAGE_PROPERTIES, including the MIME
		// content, for all found items before any of them is converted.
		request("load messages", () -> service.loadPropertiesForItems(items, MESSAGE_PROPERTIES));

		return items.stream()
			.filter(EmailMessage.class::isInstance)
			.map(EmailMessage.class::cast)
			.map(message -> {
				// The message is converted before it is marked, so the returned message still
				// shows the unread state it had when loaded.
				final OdfEmailMessage odfMessage = messageConverter.toOdfMessage(message);
				if (fetchOptions.isMarkAsRead()) {
					// Each mark is a separate update request, so marking n messages costs n
					// requests. It happens only for elements the stream actually reaches.
					setRead(message, true);
				}
				return odfMessage;
			});
	}

	@Override
	public void removeMessage(OdfEmailMessage message) {
		// MoveToDeletedItems moves the message to the Deleted Items folder instead of removing it
		// outright.
		request("remove message", () -> service.deleteItems(Collections.singletonList(itemId(message)),
			DeleteMode.MoveToDeletedItems, null, null));
	}

	/**
	 * A copy of the sent message is kept in Sent Items.
	 */
	@Override
	public void sendMessage(OdfEmailMessage message) {
		// Conversion runs once, outside request, so a conversion failure is not retried.
		final EmailMessage nativeMessage = messageConverter.toNativeMessage(message);
		request("send message", () -> {
			nativeMessage.sendAndSaveCopy();
			return null;
		});
	}

	@Override
	public void markMessageAsRead(OdfEmailMessage message) {
		// This takes two requests: bind loads the message by its id, then setRead sends the
		// change.
		setRead(request("read message", () -> EmailMessage.bind(service, itemId(message))), true);
	}

	@Override
	public void markMessageAsUnread(OdfEmailMessage message) {
		setRead(request("read message", () -> EmailMessage.bind(service, itemId(message))), false);
	}

	/**
	 * A missing destination path is created.
	 */
	@Override
	public void moveMessage(OdfEmailMessage message, EmailFolder destination) {
		// resolve runs before the move request, so a missing destination is created first.
		final FolderId folderId = resolve(destination, true);
		request("move message", () -> service.moveItems(Collections.singletonList(itemId(message)), folderId));
	}

	private void setRead(EmailMessage message, boolean read) {
		request("mark message as " + (read ? "read" : "unread"), () -> {
			message.setIsRead(read);
			// The flag reaches the server only through update; setIsRead alone changes just the
			// local object.
			message.update(ConflictResolutionMode.AutoResolve);
			return null;
		});
	}

	private FolderId resolve(EmailFolder folder, boolean createIfAbsent) {
		// The lookup starts at the mailbox's message folder root, so the first name is a top-level
		// folder such as Inbox.
		FolderId folderId = new FolderId(WellKnownFolderName.MsgFolderRoot);
		for (String name : folder.getPath()) {
			final FolderId parentId = folderId;
			// Each name costs one findFolders request, which searches the current folder by exact
			// display name. FolderView(1) keeps only the first match.
			final List<Folder> found = request("find folder " + folder, () -> service.findFolders(parentId,
				new SearchFilter.IsEqualTo(FolderSchema.DisplayName, name), new FolderView(1))).getFolders();
			if (!found.isEmpty()) {
				folderId = found.get(0).getId();
			} else if (createIfAbsent) {
				// The new folder is saved under the current parent, and its id becomes the parent
				// for the next name. For example, named("Inbox", "Processed", "Done") with only
				// Inbox present creates Processed and then Done.
				folderId = request("create folder " + folder, () -> {
					final Folder created = new Folder(service);
					created.setDisplayName(name);
					created.save(parentId);
					return created.getId();
				});
			} else {
				// This is thrown directly rather than through request, so it is not retried and
				// has no cause.
				throw new EwsEmailClientException(String.format("Unable to resolve email folder '%s'", folder), null);
			}
		}
		return folderId;
	}

	private static ItemId itemId(OdfEmailMessage message) throws Exception {
		// Messages built locally have no id, so remove, mark and move fail for them. Inside
		// request, this exception becomes the cause of the wrapping one.
		return new ItemId(message.getId().orElseThrow(() -> new EwsEmailClientException("OdfEmailMessage id is not set", null)));
	}

	/**
	 * Runs one server request under the retry strategy; its failure is wrapped with the action's name.
	 */
	private <T> T request(String action, Callable<T> request) {
		// Every attempt calls the callable again. After the last failure the retry strategy passes
		// that attempt's exception to the factory, which rethrows it unchanged.
		return retryStrategy.applyTo(() -> {
			try {
				return request.call();
			} catch (Exception e) {
				// Checked and unchecked exceptions are wrapped alike, which is what lets the cast
				// in the error factory hold.
				throw new EwsEmailClientException("Error while trying to " + action, e);
			}
		}, e -> (EwsEmailClientException) e);
	}
}
