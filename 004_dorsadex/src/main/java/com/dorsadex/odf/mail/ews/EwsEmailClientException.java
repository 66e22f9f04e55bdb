/*
 * Unchecked, so client methods throw it without declaring it; its cause may be null.
 */
package com.dorsadex.odf.mail.ews;

/**
 * A failed Exchange request or message conversion.
 */
public class EwsEmailClientException extends RuntimeException {

    public EwsEmailClientException(String message, Throwable cause) {
        super(message, cause);
    }
}
