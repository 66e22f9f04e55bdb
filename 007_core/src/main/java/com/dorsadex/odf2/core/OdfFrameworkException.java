/*
 * Unchecked; it is built only with a message and the underlying cause.
 */
package com.dorsadex.odf2.core;

/**
 * Unchecked failure of a framework service.
 */
public class OdfFrameworkException extends RuntimeException {

    public OdfFrameworkException(String message, Throwable cause) {
        super(message, cause);
    }
}
