package com.dorsadex.odf2.core.time;

import java.time.Clock;

/**
 * Provides access to the environment time.
 */
public interface OdfTime {

    /**
     * Returns the clock that all time-dependent code should read from.
     */
    Clock getClock();

}
