/*
 * Unchecked, so native calls can throw it without declaring it; it always carries a message and a
 * cause.
 */
package com.dorsadex.mfw.bridge;

/**
 * Thrown when a native call does not finish within its time limit.
 */
public class NativeTimeoutException extends RuntimeException {
    public NativeTimeoutException(final String message, final Throwable cause) {
        super(message, cause);
    }
}
