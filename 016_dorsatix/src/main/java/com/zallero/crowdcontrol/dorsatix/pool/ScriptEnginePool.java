/*
 * Keeps returned engines on a concurrent deque. Borrowing takes the most recently returned engine
 * or creates a new one, and the pool has no upper bound.
 */
package com.zallero.crowdcontrol.dorsatix.pool;

import java.util.Deque;
import java.util.concurrent.ConcurrentLinkedDeque;

import org.dorsatix.runtime.scripting.BeanShellScriptEngine;
import org.springframework.stereotype.Component;

/**
 * Lends BeanShell engines to bot runs, one run at a time; a new one when none is idle.
 */
@Component
public class ScriptEnginePool {

    private final Deque<BeanShellScriptEngine> idleEngines = new ConcurrentLinkedDeque<>();

    public BeanShellScriptEngine getScriptEngine() {
        BeanShellScriptEngine engine = idleEngines.poll();
        // No engine is created in advance. The first borrow, and every borrow while all engines
        // are lent out, builds a new one.
        return engine != null ? engine : new BeanShellScriptEngine();
    }

    public void returnScriptEngine(BeanShellScriptEngine engine) {
        // push adds at the head and poll takes from the head, so the last engine returned is lent
        // first. ConcurrentLinkedDeque rejects null with a NullPointerException.
        idleEngines.push(engine);
    }
}
