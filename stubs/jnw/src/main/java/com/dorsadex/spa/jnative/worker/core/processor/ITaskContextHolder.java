package com.dorsadex.spa.jnative.worker.core.processor;

import com.dorsadex.spa.jnative.worker.core.api.TaskInputContext;

/**
 * Stand-in: the worker core's access to the context of the task processed on the calling thread.
 */
public interface ITaskContextHolder {

    /**
     * @return the context of the task being processed on this thread, or null outside a task
     */
    TaskInputContext getContext();
}
