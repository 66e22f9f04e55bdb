package com.dorsadex.spa.jnative.worker.core.task;

/**
 * Stand-in: the worker core's error for a task that cannot be processed.
 */
public class TaskProcessorException extends Exception {

    public TaskProcessorException(String message, Throwable cause) {
        super(message, cause);
    }
}
