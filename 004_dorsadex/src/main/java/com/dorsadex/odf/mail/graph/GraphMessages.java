/*
 * Performs mailbox operations for one fixed user through the Graph client: listing a folder's
 * messages, flagging them read or unread, deleting, moving and sending. Every remote call goes
 * through the shared RetryStrategy along with a GraphEmailClientException factory that describes
 * the operation, so retries and error reporting follow one path. fetchMessages returns a lazy
 * stream whose read-marking runs as the caller consumes it. sendMessage picks either a single send
 * call or a draft, upload, send sequence, depending on whether there are attachments.
 */
package com.dorsadex.odf.mail.graph;

import com.microsoft.graph.models.FileAttachment;
import com.microsoft.graph.models.MailFolder;
import com.microsoft.graph.models.Message;
import com.microsoft.graph.models.MessageMoveParameterSet;
import com.microsoft.graph.models.UserSendMailParameterSet;
import com.microsoft.graph.requests.GraphServiceClient;
import com.microsoft.graph.requests.MessageCollectionPage;
import com.microsoft.graph.requests.MessageCollectionRequest;
import com.dorsadex.odf.mail.FetchOptions;
import com.dorsadex.odf.mail.util.RetryStrategy;

import java.util.List;
import java.util.Optional;
import java.util.stream.Stream;

import okhttp3.Request;

import org.apache.commons.lang3.StringUtils;

public class GraphMessages {
    /**
     * Passed to applyToNonNull for the case where the request returns null instead of a page.
     */
    private static final String NPE_MESSAGE = "Graph API request returned null";

    private final GraphServiceClient<Request> client;
    private final String userId;
    private final RetryStrategy retryStrategy;

    public GraphMessages(GraphServiceClient<Request> client, String userId, RetryStrategy retryStrategy) {
        this.client = client;
        this.userId = userId;
        this.retryStrategy = retryStrategy;
    }

    /**
     * Only the first page is returned, holding at most the batch size when one is set. A null or
     * blank filter is skipped, so the folder is then listed unfiltered.
     */
    public Stream<Message> fetchMessages(MailFolder folder, String searchFilter,
                                         FetchOptions fetchOptions) {
        MessageCollectionRequest request = client.users(userId)
                .mailFolders(folder.id)
                .messages()
                .buildRequest();
        Optional.ofNullable(searchFilter).filter(StringUtils::isNotBlank).ifPresent(request::filter);

        fetchOptions.getBatchSize().ifPresent(request::top);

        // The page fetch is retried as a whole, and its error message names the folder by display
        // name.
        MessageCollectionPage page = retryStrategy.applyToNonNull(
                request::get,
                NPE_MESSAGE,
                GraphEmailClientException.withMessage(userId, "Error trying to read emails from folder '%s'", folder.displayName)
        );
        // When requested, each email is marked as read as the stream consumes it
        return page.getCurrentPage().stream()
                .filter(email -> !fetchOptions.isMarkAsRead() || markEmailAsRead(email.id));
    }


    /**
     * Returns true whenever applyTo completes, which lets fetchMessages use it as a filter that
     * keeps every email while marking it.
     */
    public boolean markEmailAsRead(String id) {
        // Only isRead is set, so the PATCH changes just the read flag and leaves the other
        // properties alone.
        Message requestBody = new Message();
        requestBody.isRead = true;

        retryStrategy.applyTo(
                () -> client.users(userId).messages(id).buildRequest().patch(requestBody),
                GraphEmailClientException.withMessage(userId, "Error trying to mark email '%s' as read", id)
        );
        return true;
    }

    public void markEmailAsUnread(String id) {
        Message requestBody = new Message();
        requestBody.isRead = false;

        retryStrategy.applyTo(
                () -> client.users(userId).messages(id).buildRequest().patch(requestBody),
                GraphEmailClientException.withMessage(userId, "Error trying to mark email '%s' as unread", id)
        );
    }

    public void deleteMessage(String id) {
        retryStrategy.applyTo(
                () -> client.users(userId).messages(id).buildRequest().delete(),
                GraphEmailClientException.withMessage(userId, "Error trying to delete email '%s'", id)
        );
    }

    /**
     * Asks Graph to move the message into the folder with the destination's id; the message that
     * the post returns is discarded.
     */
    public void moveMessage(String id, MailFolder destination) {
        retryStrategy.applyTo(
                () -> client.users(userId)
                        .messages(id)
                        .move(MessageMoveParameterSet.newBuilder()
                                .withDestinationId(destination.id)
                                .build())
                        .buildRequest()
                        .post(),
                GraphEmailClientException.withMessage(userId, "Error trying to move email '%s' to destination '%s'",
                        id, destination.displayName)
        );
    }

    /**
     * Without attachments the message goes out in one sendMail call. Otherwise it takes 2 + n
     * requests for n attachments, and each request is retried on its own.
     */
    public void sendMessage(Message message, List<FileAttachment> attachments) {
        if (attachments.isEmpty()) {
            retryStrategy.applyTo(() -> {
                        client.users(userId).sendMail(UserSendMailParameterSet.newBuilder()
                                        .withMessage(message)
                                        .build())
                                .buildRequest()
                                .post();
                    },
                    GraphEmailClientException.withMessage(userId, "Error trying to send email")
            );
        } else {
            // Attachments are uploaded to a draft, which is sent afterwards
            Message draft = retryStrategy.applyTo(
                    () -> client.users(userId).messages().buildRequest().post(message),
                    GraphEmailClientException.withMessage(userId, "Error trying to create draft email")
            );
            // Uploads run one after another against the draft's id, in list order, and all of them
            // finish before the send.
            attachments.forEach(fileAttachment -> {
                retryStrategy.applyTo(
                        () -> client.users(userId).messages(draft.id).attachments().buildRequest().post(fileAttachment),
                        GraphEmailClientException.withMessage(userId, "Error trying to upload email attachment '%s'",
                                fileAttachment.name)
                );
            });

            // Sends the draft created above, which now carries every uploaded attachment.
            retryStrategy.applyTo(() -> {
                        client.users(userId).messages(draft.id).send().buildRequest().post();
                    },
                    GraphEmailClientException.withMessage(userId, "Error trying to send draft email")
            );
        }
    }

}
