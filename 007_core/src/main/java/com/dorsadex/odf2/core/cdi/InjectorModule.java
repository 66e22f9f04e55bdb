/*
 * Feather module that supplies the Injector through a Supplier, so the module can be created
 * before the injector it hands out exists.
 */
package com.dorsadex.odf2.core.cdi;

import java.util.function.Supplier;

import org.codejargon.feather.Provides;

/**
 * Lets the injector itself be injected. The supplier is called on first injection, after the
 * injector exists.
 */
public class InjectorModule implements OdfModule {

    private final Supplier<Injector> injectorSupplier;

    public InjectorModule(Supplier<Injector> injectorSupplier) {
        this.injectorSupplier = injectorSupplier;
    }

    @Provides
    public Injector injector() {
        return injectorSupplier.get();
    }
}
