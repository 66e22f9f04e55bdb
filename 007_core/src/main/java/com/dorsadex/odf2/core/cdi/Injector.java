/*
 * Thin facade over Feather: the constructors build one Feather container from the given modules,
 * and instance and injectFields delegate to it.
 */
package com.dorsadex.odf2.core.cdi;

import java.util.Arrays;

import org.codejargon.feather.Feather;

/**
 * Simple dependency injection facade
 */
public class Injector {
    private final Feather feather;

    public Injector(OdfModule... modules) {
        this(Arrays.asList(modules));
    }

    public Injector(Iterable<? extends OdfModule> modules) {
        // Feather builds its providers from the modules here, once, and both delegating methods
        // share that container.
        this.feather = Feather.with(modules);
    }

    public <T> T instance(Class<T> type) {
        return feather.instance(type);
    }

    public void injectFields(Object target) {
        feather.injectFields(target);
    }
}
