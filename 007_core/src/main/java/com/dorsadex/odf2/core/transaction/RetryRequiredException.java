package com.dorsadex.odf2.core.transaction;

import java.time.Duration;

/**
 * Stops the task run; the bot runs the task again after the delay.
 */
public class RetryRequiredException extends RuntimeException {

    private final Duration delayBeforeRetry;

    public RetryRequiredException(Duration delayBeforeRetry) {
        super("Retry required after " + delayBeforeRetry);
        this.delayBeforeRetry = delayBeforeRetry;
    }

    public Duration getDelayBeforeRetry() {
        return delayBeforeRetry;
    }
}
