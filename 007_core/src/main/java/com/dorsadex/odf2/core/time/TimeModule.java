/*
 * Binds OdfTime to a ProductionTime, one per injector because of Singleton.
 */
package com.dorsadex.odf2.core.time;

import com.dorsadex.odf2.core.cdi.OdfModule;

import javax.inject.Singleton;

import org.codejargon.feather.Provides;

public class TimeModule implements OdfModule {

    @Provides
    @Singleton
    public OdfTime odfTime() {
        return new ProductionTime();
    }
}
