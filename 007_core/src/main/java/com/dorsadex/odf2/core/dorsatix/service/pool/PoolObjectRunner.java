/*
 * Functional interface, usable as a lambda, that runs an action while it holds pool objects;
 * DorsatixPoolObjectFactory builds it over HTTP.
 */
package com.dorsadex.odf2.core.dorsatix.service.pool;

import java.util.List;
import java.util.function.Consumer;

public interface PoolObjectRunner {

    /**
     * Runs the action, given the keys, while this bot alone holds the pool objects of the keys; it
     * waits for them as long as another bot holds one. They are released when the action ends, also
     * when it throws.
     */
    void execute(List<String> poolObjectKeys, Consumer<List<String>> action);
}
