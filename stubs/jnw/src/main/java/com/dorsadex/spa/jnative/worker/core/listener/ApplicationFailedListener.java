package com.dorsadex.spa.jnative.worker.core.listener;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.boot.context.event.ApplicationFailedEvent;
import org.springframework.context.ApplicationListener;

/**
 * Stand-in: the worker core's report that the worker failed to start or to run its task.
 */
public class ApplicationFailedListener implements ApplicationListener<ApplicationFailedEvent> {

    private static final Logger logger = LoggerFactory.getLogger(ApplicationFailedListener.class);

    @Override
    public void onApplicationEvent(ApplicationFailedEvent event) {
        logger.error("Worker failed: {}", event.getException().toString());
    }
}
