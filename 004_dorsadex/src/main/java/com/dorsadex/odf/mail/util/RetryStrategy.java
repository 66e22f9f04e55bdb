/*
 * Retries a supplier in a loop, catching only runtime exceptions, and turns the last one into the
 * caller's exception. The Runnable and non-null variants both delegate to applyTo with a supplier.
 */
package com.dorsadex.odf.mail.util;

import java.util.function.Function;
import java.util.function.Supplier;

/**
 * Runs a mail server request up to the given number of attempts. When the last attempt fails, its
 * exception is handed to the error factory and the factory's exception is thrown.
 */
public class RetryStrategy {

    /**
     * With RetryStrategy(2), an action that fails once and then succeeds returns the second
     * result; an action that fails twice throws the factory's exception.
     */
    private final int attempts;

    public RetryStrategy(int attempts) {
        this.attempts = attempts;
    }

    /**
     * A null result counts as a failed attempt, with nullMessage as its error.
     */
    public <T> T applyToNonNull(Supplier<T> action, String nullMessage,
                                Function<? super Exception, ? extends RuntimeException> errorFactory) {
        return applyTo(() -> {
            T result = action.get();
            if (result == null) {
                // Turning null into an exception means it is retried like any other failure and,
                // on the last attempt, passed to the error factory.
                throw new NullPointerException(nullMessage);
            }
            return result;
        }, errorFactory);
    }

    public <T> T applyTo(Supplier<T> action, Function<? super Exception, ? extends RuntimeException> errorFactory) {
        RuntimeException lastError = null;
        // Attempts run back to back with no delay. With zero or fewer attempts the action never
        // runs and the factory receives null.
        for (int attempt = 0; attempt < attempts; attempt++) {
            try {
                return action.get();
            } catch (RuntimeException e) {
                lastError = e;
            }
        }
        throw errorFactory.apply(lastError);
    }

    public void applyTo(Runnable action, Function<? super Exception, ? extends RuntimeException> errorFactory) {
        applyTo(() -> {
            action.run();
            return null;
        }, errorFactory);
    }
}
