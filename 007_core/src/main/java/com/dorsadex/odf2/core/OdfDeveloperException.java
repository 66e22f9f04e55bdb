/*
 * Unchecked, so it passes through task code without throws clauses; it is built with both a
 * message and a cause.
 */
package com.dorsadex.odf2.core;

/**
 * A fault of the task's code or configuration, which the framework does not turn into a transaction
 * error.
 */
public class OdfDeveloperException extends RuntimeException {

    public OdfDeveloperException(String message, Throwable cause) {
        super(message, cause);
    }
}
