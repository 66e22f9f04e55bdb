package org.dorsatix.utils;

import org.dorsatix.runtime.Scraper;

/**
 * Stand-in: the DorsaTix engine's {@code sys} variable, bound to the scraper that runs the script.
 */
public class SystemUtilities {
    private final Scraper scraper;

    public SystemUtilities(Scraper scraper) {
        this.scraper = scraper;
    }
}
