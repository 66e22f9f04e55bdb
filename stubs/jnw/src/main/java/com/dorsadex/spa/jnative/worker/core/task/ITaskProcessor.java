package com.dorsadex.spa.jnative.worker.core.task;

import com.dorsadex.spa.jnative.worker.core.api.TaskInputData;
import com.dorsadex.spa.jnative.worker.core.api.TaskOutputData;

/**
 * Stand-in: the worker core's task processor. Turns the values of one task into its output rows.
 */
public interface ITaskProcessor {

    TaskOutputData process(TaskInputData taskInputData) throws TaskProcessorException;
}
