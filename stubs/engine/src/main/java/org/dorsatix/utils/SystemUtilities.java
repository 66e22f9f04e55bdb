package org.dorsatix.utils;

import org.dorsatix.runtime.Scraper;
import org.dorsatix.runtime.variables.Variable;

/**
 * Stand-in: the DorsaTix engine's {@code sys} variable, bound to the scraper that runs the script.
 */
public class SystemUtilities {
    private final Scraper scraper;

    public SystemUtilities(Scraper scraper) {
        this.scraper = scraper;
    }

    /**
     * Null when the run's context has no such variable.
     */
    public Variable getVar(String name) {
        return scraper.getContext().getVar(name);
    }
}
