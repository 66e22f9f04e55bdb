/*
 * Unchecked; the three constructors take a message, a cause or both, and the cause-only form takes
 * its message from the cause's toString.
 */
package com.dorsadex.odf2.core;

/**
 * Unchecked failure of the framework or of a task it runs.
 */
public class OdfException extends RuntimeException {

    public OdfException(String message) {
        super(message);
    }

    public OdfException(String message, Throwable cause) {
        super(message, cause);
    }

    public OdfException(Throwable cause) {
        super(cause);
    }
}
