/*
 * Keeps the scraper context of the current thread in a static ThreadLocal. Each thread sees only
 * the value it set itself, and the class cannot be instantiated.
 */
package com.zallero.crowdcontrol.dorsatix.logger;

import org.dorsatix.runtime.ScraperContext;

/**
 * Ties the log events of a thread to the bot run it executes.
 */
public final class DorsaTixEventAppender {

    private static final ThreadLocal<ScraperContext> CURRENT_CONTEXT = new ThreadLocal<>();

    private DorsaTixEventAppender() {
    }

    /**
     * Null when the thread no longer runs a scraper.
     */
    public static void setCurrentContext(ScraperContext context) {
        // A value stays on the thread until it is replaced. A pooled thread therefore keeps a
        // finished run's context unless null is set here.
        CURRENT_CONTEXT.set(context);
    }
}
