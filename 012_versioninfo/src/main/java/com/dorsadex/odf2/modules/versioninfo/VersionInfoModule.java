/*
 * Supplies one shared VersionProvider through Feather, so resource names carry the implementation
 * version of the package holding Odf.
 */
package com.dorsadex.odf2.modules.versioninfo;

import com.dorsadex.odf2.core.Odf;
import com.dorsadex.odf2.core.cdi.OdfModule;

import javax.inject.Singleton;

import org.codejargon.feather.Provides;

public class VersionInfoModule implements OdfModule {
    @Provides
    @Singleton
    public VersionProvider versionProvider() {
        // Odf here fixes which package's manifest version names get suffixed with.
        return new VersionProvider(Odf.class);
    }
}
