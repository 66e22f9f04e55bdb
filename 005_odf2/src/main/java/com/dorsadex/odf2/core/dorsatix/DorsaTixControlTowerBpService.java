/*
 * Implements ControlTowerBpService over an injected HTTP client and the Control Tower connection
 * properties, both fixed at construction.
 */
package com.dorsadex.odf2.core.dorsatix;

import com.dorsadex.odf2.core.context.ControlTowerConnectionProperties;
import com.dorsadex.odf2.service.ControlTowerBpService;

import org.apache.http.impl.client.CloseableHttpClient;

/**
 * Control Tower's business-process API.
 */
public class DorsaTixControlTowerBpService implements ControlTowerBpService {

    /**
     * Passed in, not created here, so its lifecycle belongs to whoever built this service.
     */
    private final CloseableHttpClient httpClient;
    private final ControlTowerConnectionProperties connectionProperties;

    public DorsaTixControlTowerBpService(CloseableHttpClient httpClient,
                                         ControlTowerConnectionProperties connectionProperties) {
        this.httpClient = httpClient;
        this.connectionProperties = connectionProperties;
    }
}
