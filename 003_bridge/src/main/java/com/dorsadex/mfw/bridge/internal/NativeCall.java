/*
 * Wraps a Callable, or a Runnable adapted into one that returns null, and forwards call to it
 * unchanged, so exceptions from the action pass straight through to the caller.
 */
package com.dorsadex.mfw.bridge.internal;

import java.util.concurrent.Callable;

/**
 * One call to the native library, run by the worker thread of NativeAccess.
 */
public class NativeCall<T> implements Callable<T> {
    private final Callable<T> action;

    public NativeCall(final Callable<T> action) {
        this.action = action;
    }

    /**
     * For actions that produce no result; the call returns null.
     */
    public NativeCall(final Runnable action) {
        this(() -> {
            action.run();
            return null;
        });
    }

    @Override
    public T call() throws Exception {
        return action.call();
    }
}
