/*
 * Implements TaskRetryService around the DorsaTix Scraper it is given, which it keeps for its
 * whole life.
 */
package com.dorsadex.odf2.core.dorsatix;

import com.dorsadex.odf2.core.context.TaskRetryService;

import org.dorsatix.runtime.Scraper;

/**
 * Retries go through the scraper that runs the task.
 */
public class DorsaTixTaskRetryService implements TaskRetryService {

    private final Scraper scraper;

    public DorsaTixTaskRetryService(Scraper scraper) {
        this.scraper = scraper;
    }
}
