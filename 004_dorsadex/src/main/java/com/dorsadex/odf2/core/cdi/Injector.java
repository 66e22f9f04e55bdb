/*
 * Wraps a Feather container built from ODF modules, so callers create objects and fill @Inject
 * fields through one object; the varargs constructor just delegates to the Iterable one.
 */
package com.dorsadex.odf2.core.cdi;

import java.util.Arrays;

import org.codejargon.feather.Feather;

public class Injector {

    private final Feather feather;

    public Injector(OdfModule... modules) {
        this(Arrays.asList(modules));
    }

    public Injector(Iterable<? extends OdfModule> modules) {
        feather = Feather.with(modules);
    }

    public <T> T instance(Class<T> clazz) {
        return feather.instance(clazz);
    }

    public void injectFields(Object object) {
        feather.injectFields(object);
    }
}
