package com.dorsadex.odf2.core.dorsatix.rpa;

import com.dorsadex.rpa.driver.Driver;

import java.util.function.Consumer;

/**
 * The single abstract method lets a lambda serve as a runner.
 */
@FunctionalInterface
public interface RpaRunner
{
    /**
     * Performs a given task within an RPA session.
     * @param rpaTask The task to be performed. It receives the session's {@link Driver}
     *                instance and is executed within the current thread.
     */
    void execute( Consumer<Driver> rpaTask );
}
