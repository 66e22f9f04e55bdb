package com.dorsadex.jnw.test.utils;

import com.dorsadex.spa.jnative.worker.core.api.context.DigitalWorkerInfo;

import org.springframework.boot.context.properties.bind.Binder;
import org.springframework.core.env.Environment;

/**
 * Stand-in: the worker test toolkit's digital worker that tests run for, from the settings
 * {@code jnw.dw-info.*} as the worker's tasks get it.
 */
public class DigitalWorkerInfoProvider {

    private final Environment environment;

    public DigitalWorkerInfoProvider(Environment environment) {
        this.environment = environment;
    }

    /**
     * @return the digital worker of the settings, or null when they name none
     */
    public DigitalWorkerInfo getDigitalWorkerInfo() {
        return Binder.get(environment).bind("jnw.dw-info", DigitalWorkerInfo.class).orElse(null);
    }
}
