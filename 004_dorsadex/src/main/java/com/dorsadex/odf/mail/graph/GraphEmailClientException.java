/*
 * Unchecked exception for the Graph client. withMessage builds a factory that can serve as a retry
 * strategy's error factory.
 */
package com.dorsadex.odf.mail.graph;

import java.util.function.Function;

/**
 * A failed Graph request, or a message the client cannot work on.
 */
public class GraphEmailClientException extends RuntimeException {

    public GraphEmailClientException(String message) {
        super(message);
    }

    public GraphEmailClientException(String message, Throwable cause) {
        super(message, cause);
    }

    /**
     * The error factory of a request made for the given user: its message is the formatted text
     * followed by the user id, its cause the request's failure.
     */
    public static Function<Exception, GraphEmailClientException> withMessage(String userId, String format, Object... args) {
        // The text is formatted only when the factory runs. For example, withMessage("bot",
        // "Unable to move message %s", "m1") yields "Unable to move message m1 (user 'bot')".
        return cause -> new GraphEmailClientException(String.format(format, args) + " (user '" + userId + "')", cause);
    }
}
