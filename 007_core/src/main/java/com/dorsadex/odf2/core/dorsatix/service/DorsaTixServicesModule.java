package com.dorsadex.odf2.core.dorsatix.service;

import com.dorsadex.odf2.core.cdi.OdfModule;
import com.dorsadex.utils.security.Credentials;
import com.zallero.crowdcontrol.dorsatix.web.WebServiceConnectionProperties;

import javax.inject.Singleton;

import org.codejargon.feather.Provides;

/**
 * Services that reach the platform through the connection of the DorsaTix run.
 */
public class DorsaTixServicesModule implements OdfModule {

    @Provides
    @Singleton
    public ControlTowerTaskService controlTowerTaskService(WebServiceConnectionProperties connectionProperties,
                                                           Credentials credentials) {
        return new ControlTowerTaskService(connectionProperties, credentials);
    }
}
