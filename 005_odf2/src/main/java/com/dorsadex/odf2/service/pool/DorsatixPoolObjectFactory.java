/*
 * Keeps the scraper of the running task, given at construction, and no other state.
 */
package com.dorsadex.odf2.service.pool;

import org.dorsatix.runtime.Scraper;

/**
 * Pool objects through the scraper that runs the task.
 */
public class DorsatixPoolObjectFactory implements PoolObjectFactory {

    private final Scraper scraper;

    public DorsatixPoolObjectFactory(Scraper scraper) {
        this.scraper = scraper;
    }
}
