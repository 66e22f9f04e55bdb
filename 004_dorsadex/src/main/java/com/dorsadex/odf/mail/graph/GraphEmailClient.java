/*
 * Implements the Odf2EmailClient operations against Microsoft Graph for one mailbox user. The
 * constructor builds an authenticated GraphServiceClient from the configuration's client
 * credentials and endpoint. It then shares that client, the user id and the retry strategy with
 * GraphFolders, GraphMessages and a MailFolderResolver, and gives the client to a
 * GraphMessageConverter. The fetch variants differ only in the OData filter string they pass to
 * one common fetchMessages, which resolves the folder, streams the Graph messages and converts
 * each one. Remove, mark and move need the message id and throw GraphEmailClientException when it
 * is absent.
 */
package com.dorsadex.odf.mail.graph;

import com.azure.identity.ClientSecretCredential;
import com.azure.identity.ClientSecretCredentialBuilder;
import com.microsoft.graph.authentication.TokenCredentialAuthProvider;
import com.microsoft.graph.logger.DefaultLogger;
import com.microsoft.graph.logger.LoggerLevel;
import com.microsoft.graph.models.MailFolder;
import com.microsoft.graph.requests.GraphServiceClient;
import com.dorsadex.odf.mail.EmailFolder;
import com.dorsadex.odf.mail.FetchOptions;
import com.dorsadex.odf.mail.Odf2EmailClient;
import com.dorsadex.odf.mail.OdfEmailMessage;
import com.dorsadex.odf.mail.util.RetryStrategy;

import java.util.Collections;
import java.util.Optional;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import okhttp3.Request;

public class GraphEmailClient implements Odf2EmailClient {

	private final GraphServiceClient<Request> client;
	private final String userId;
	private final RetryStrategy retryStrategy;
	private final GraphMessageConverter messageConverter;

	private final GraphFolders graphFolders;
	private final GraphMessages graphMessages;
	private final MailFolderResolver mailFolderResolver;

	public GraphEmailClient(GraphEmailClientConfiguration configuration) {
		// A client-secret credential for the configured tenant, used to get tokens for the app
		// itself.
		final ClientSecretCredential credential = new ClientSecretCredentialBuilder()
			.clientId(configuration.getClientId())
			.clientSecret(configuration.getClientSecret())
			.tenantId(configuration.getTenantId())
			.build();

		// The configured endpoint is the only scope requested when tokens are obtained.
		final TokenCredentialAuthProvider authProvider = new TokenCredentialAuthProvider(Collections.singletonList(configuration.getEndpoint()), credential);

		final DefaultLogger logger = new DefaultLogger();
		// The debug flag selects DEBUG logging; otherwise only ERROR level is logged.
		logger.setLoggingLevel(configuration.isDebugLogging() ? LoggerLevel.DEBUG : LoggerLevel.ERROR);

		client = GraphServiceClient.builder().authenticationProvider(authProvider).logger(logger).buildClient();
		// Requests go to the configured service root instead of the client's default base URL.
		client.setServiceRoot(configuration.getServiceRoot());

		userId = configuration.getUserId();
		retryStrategy = configuration.getRetryStrategy();

		messageConverter = new GraphMessageConverter(client);

		graphFolders = new GraphFolders(client, userId, retryStrategy);
		graphMessages = new GraphMessages(client, userId, retryStrategy);
		mailFolderResolver = new MailFolderResolver(graphFolders);
	}

	@Override
	public Stream<OdfEmailMessage> fetchMessages(EmailFolder folder, FetchOptions fetchOptions) {
		// An empty filter string stands for the unfiltered fetch.
		return fetchMessages(folder, "", fetchOptions);
	}

	@Override
	public Stream<OdfEmailMessage> fetchMessagesBySubject(EmailFolder folder, String subject, FetchOptions fetchOptions) {
		// Quotes in the subject are doubled before it goes into the literal, so a subject it's
		// becomes 'it''s'. The match is eq, an exact comparison.
		return fetchMessages(folder, String.format("subject eq '%s'", GraphFolders.escapeFilterValue(subject)), fetchOptions);
	}

	@Override
	public Stream<OdfEmailMessage> fetchUnreadMessages(EmailFolder folder, FetchOptions fetchOptions) {
		// Matches messages whose isRead is anything other than true.
		return fetchMessages(folder, "isRead ne true", fetchOptions);
	}

	@Override
	public Stream<OdfEmailMessage> fetchUnreadMessagesBySubject(EmailFolder folder, String subject, FetchOptions fetchOptions) {
		return fetchMessages(folder, String.format("isRead ne true and subject eq '%s'", GraphFolders.escapeFilterValue(subject)), fetchOptions);
	}

	/**
	 * If the folder does not resolve, the result is an empty stream, not an exception. Conversion
	 * is a stream map, so each message is converted only as the stream is consumed.
	 */
	public Stream<OdfEmailMessage> fetchMessages(EmailFolder folder, String searchFilter, FetchOptions fetchOptions) {
		final Optional<MailFolder> mailFolder = mailFolderResolver.resolve(folder, fetchOptions.isCreatePathIfAbsent());

		return mailFolder
			.map(f -> graphMessages.fetchMessages(f, searchFilter, fetchOptions))
			.orElseGet(Stream::empty)
			.map(message -> messageConverter.toOdfMessage(message, userId));
	}

	@Override
	public void removeMessage(OdfEmailMessage message) {
		final String messageId = message.getId().orElseThrow(() -> new GraphEmailClientException("OdfEmailMessage id is not set"));
		graphMessages.deleteMessage(messageId);
	}

	@Override
	public void sendMessage(OdfEmailMessage message) {
		// The message is converted without attachments. All attachments are converted separately
		// and passed alongside it.
		graphMessages.sendMessage(
			messageConverter.toNativeMessageWithoutAttachments(message),
			message.getAllAttachments().stream().map(messageConverter::toNativeAttachment).collect(Collectors.toList())
		);
	}

	@Override
	public void markMessageAsRead(OdfEmailMessage message) {
		graphMessages.markEmailAsRead(message
			.getId()
			.orElseThrow(() -> new GraphEmailClientException("OdfEmailMessage id is not set"))
		);
	}

	@Override
	public void markMessageAsUnread(OdfEmailMessage message) {
		graphMessages.markEmailAsUnread(message
			.getId()
			.orElseThrow(() -> new GraphEmailClientException("OdfEmailMessage id is not set"))
		);
	}

	@Override
	public void moveMessage(OdfEmailMessage message, EmailFolder destination) {
		final String messageId = message.getId().orElseThrow(() -> new GraphEmailClientException("OdfEmailMessage id is not set"));
		// Passes true for the same resolver flag that fetchMessages takes from
		// isCreatePathIfAbsent. If the resolver still yields nothing, the error names the
		// destination.
		final MailFolder folder = mailFolderResolver
			.resolve(destination, true)
			.orElseThrow(() -> new GraphEmailClientException(String.format("Unable to resolve email folder '%s'", destination)));

		graphMessages.moveMessage(messageId, folder);
	}
}
