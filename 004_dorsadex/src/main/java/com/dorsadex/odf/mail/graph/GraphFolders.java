/*
 * Wraps the Graph mail-folder requests for one user: finding a top-level folder by display name,
 * finding a child folder by display name under a parent id, and creating a child folder. Each
 * request runs through the RetryStrategy's applyToNonNull, with a fixed null-result message and a
 * GraphEmailClientException factory naming the folder. escapeFilterValue prepares names to be
 * embedded in the OData filter.
 */
package com.dorsadex.odf.mail.graph;

import com.microsoft.graph.models.MailFolder;
import com.microsoft.graph.requests.GraphServiceClient;
import com.microsoft.graph.requests.MailFolderCollectionPage;
import com.dorsadex.odf.mail.util.RetryStrategy;

import java.util.Optional;

import javax.annotation.Nonnull;

import okhttp3.Request;

public class GraphFolders {

	/**
	 * Shared by all three requests as the message used when Graph returns a null result.
	 */
	private static final String NPE_MESSAGE = "Graph API request returned null";
	private final GraphServiceClient<Request> client;
	private final String userId;
	private final RetryStrategy retryStrategy;

	public GraphFolders(GraphServiceClient<Request> client, String userId, RetryStrategy retryStrategy) {
		this.client = client;
		this.userId = userId;
		this.retryStrategy = retryStrategy;
	}

	/**
	 * Only the first returned page is checked. findAny gives some matching folder when several
	 * share the name, and empty when none match.
	 */
	public Optional<MailFolder> getFolder(@Nonnull String name) {
		MailFolderCollectionPage page = retryStrategy.applyToNonNull(
			() -> client
				.users(userId)
				.mailFolders()
				.buildRequest()
				.filter(String.format("displayName eq '%s'", escapeFilterValue(name)))
				.get(),
			NPE_MESSAGE,
			GraphEmailClientException.withMessage(userId, "Error trying to find folder '%s'", name)
		);

		return page.getCurrentPage().stream().findAny();
	}

	/**
	 * Same lookup as getFolder, but among the child folders of the given parent id.
	 */
	public Optional<MailFolder> getChild(@Nonnull String parentFolderId, @Nonnull String childName) {
		final MailFolderCollectionPage page = retryStrategy.applyToNonNull(
			() -> client.users(userId)
				.mailFolders(parentFolderId)
				.childFolders()
				.buildRequest().filter(String.format("displayName eq '%s'", escapeFilterValue(childName)))
				.get(),
			NPE_MESSAGE,
			GraphEmailClientException.withMessage(userId, "Error trying to find folder '%s' inside folder '%s'", childName, parentFolderId)
		);

		return page.getCurrentPage().stream().findAny();
	}

	/**
	 * Posts a new folder with only its display name set, and returns the folder object the request
	 * yields.
	 */
	public MailFolder createChild(@Nonnull String parentFolderId, @Nonnull String childName) {
		final MailFolder newChild = new MailFolder();
		newChild.displayName = childName;

		return retryStrategy.applyToNonNull(
			() -> client
				.users(userId)
				.mailFolders(parentFolderId)
				.childFolders()
				.buildRequest()
				.post(newChild),
			NPE_MESSAGE,
			GraphEmailClientException.withMessage(userId, "Error trying to create folder '%s' inside folder '%s'", childName, parentFolderId)
		);
	}

	// OData string literals escape a single quote by doubling it
	static String escapeFilterValue(String value) {
		// A null value stays null. Package-private static, so GraphEmailClient in the same package
		// uses it too; for example, it's becomes it''s.
		return value == null ? null : value.replace("'", "''");
	}
}
