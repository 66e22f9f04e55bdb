package com.dorsadex.spa.jnative.worker.module.event;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Component;

/**
 * Stand-in: the worker's event log. Events are written to the log named "event".
 */
@Component
public class EventLogger {

    private final Logger eventLogger = LoggerFactory.getLogger("event");

    public Logger getEventLogger() {
        return eventLogger;
    }
}
