package com.dorsadex.odf2.core.time;

import java.time.Clock;

/**
 * Implements {@link OdfTime} to provide production environment's time.
 */
public final class ProductionTime implements OdfTime {

    @Override
    public Clock getClock() {
        // Always UTC, whatever the host's default time zone is.
        return Clock.systemUTC();
    }

}
