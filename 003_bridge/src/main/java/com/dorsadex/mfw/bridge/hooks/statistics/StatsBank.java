/*
 * One shared, synchronized counter map. prepare opens a collection, record counts events by kind
 * only while it is open, and flush logs the counts and closes the collection. Events reported
 * before prepare or after flush are therefore dropped.
 */
package com.dorsadex.mfw.bridge.hooks.statistics;

import java.util.Map;
import java.util.TreeMap;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Counts the input events the hooks report between prepare and flush.
 */
public final class StatsBank {
    private static final Logger LOGGER = LoggerFactory.getLogger(StatsBank.class);
    private static final StatsBank INSTANCE = new StatsBank();

    /**
     * A TreeMap, so the logged counts come out in the order of their kind names.
     */
    private final Map<String, Long> counts = new TreeMap<>();
    private boolean collecting;

    private StatsBank() {
    }

    public static StatsBank getInstance() {
        return INSTANCE;
    }

    /**
     * Starts a new collection; counts of an earlier one are dropped.
     */
    public synchronized void prepare() {
        counts.clear();
        collecting = true;
    }

    /**
     * Counts one event of the given kind while a collection runs.
     */
    public synchronized void record(final String kind) {
        if (collecting) {
            counts.merge(kind, 1L, Long::sum);
        }
    }

    /**
     * Ends the collection and writes its counts to the log.
     */
    public synchronized void flush() {
        LOGGER.info("Hook statistics: {}", counts);
        counts.clear();
        collecting = false;
    }
}
