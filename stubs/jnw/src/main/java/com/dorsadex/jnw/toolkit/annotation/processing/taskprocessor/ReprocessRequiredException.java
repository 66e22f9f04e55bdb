package com.dorsadex.jnw.toolkit.annotation.processing.taskprocessor;

import java.time.Duration;

/**
 * Stand-in: the toolkit's request from task code to process the same task again after a delay.
 */
public class ReprocessRequiredException extends RuntimeException {
    private final Duration delayBeforeRetry;

    public ReprocessRequiredException(Duration delayBeforeRetry) {
        super("Reprocess required after " + delayBeforeRetry);
        this.delayBeforeRetry = delayBeforeRetry;
    }

    public Duration getDelayBeforeRetry() {
        return delayBeforeRetry;
    }
}
