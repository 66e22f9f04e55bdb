/*
 * Feather provider module that hands out one shared MultidocTaskJsonObjectMapper per injector,
 * built with its no-argument constructor.
 */
package com.dorsadex.odf2.core.dorsatix.service.multidoc;

import com.dorsadex.odf2.core.cdi.OdfModule;

import javax.inject.Singleton;

import org.codejargon.feather.Provides;

public class MultidocSupportModule implements OdfModule {

    @Provides
    @Singleton
    public MultidocTaskJsonObjectMapper multidocTaskJsonObjectMapper() {
        return new MultidocTaskJsonObjectMapper();
    }
}
