/*
 * Unchecked wrapper that carries the underlying failure only as its cause.
 */
package com.dorsadex.odf.service.mail.exception;

/**
 * A failure to read, store or send an email message or its parts.
 */
public class EmailMessagingException extends RuntimeException {

    public EmailMessagingException(Throwable cause) {
        super(cause);
    }
}
