package com.dorsadex.spa.jnative.worker.core.api;

import com.dorsadex.spa.jnative.worker.core.api.context.DigitalWorkerInfo;

import lombok.Value;

/**
 * Stand-in: the worker core's context of the task being processed.
 */
@Value
public class TaskInputContext {

    /**
     * The digital worker the task runs for, or null when the worker has none.
     */
    DigitalWorkerInfo dwInfo;
}
