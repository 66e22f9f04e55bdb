/*
 * Unchecked exception carrying a message and optionally a cause; ErrorEntity stores only its
 * message, as a BUSINESS error.
 */
package com.dorsadex.odf2.core.orm.model;

/**
 * An expected business failure of a task, recorded as a business error of its transaction.
 */
public class BusinessException extends RuntimeException {

    public BusinessException(String message) {
        super(message);
    }

    public BusinessException(String message, Throwable cause) {
        super(message, cause);
    }
}
