/*
 * Implements ControlTowerTaskService with an HTTP client, the bot user's API credentials and the
 * application's address, all fixed when it is built.
 */
package com.dorsadex.odf2.core.dorsatix;

import com.dorsadex.odf2.core.context.ControlTowerApiCredentials;
import com.dorsadex.odf2.service.ControlTowerTaskService;

import java.net.URI;
import java.net.URISyntaxException;

import org.apache.http.impl.client.CloseableHttpClient;

/**
 * Control Tower's task API, called as the bot's user.
 */
public class DorsaTixControlTowerTaskService implements ControlTowerTaskService {

    private final CloseableHttpClient httpClient;
    /**
     * Also carries the tenant id, the same value DorsaTixTenantIdResolver answers with.
     */
    private final ControlTowerApiCredentials apiCredentials;
    private final URI applicationUri;

    public DorsaTixControlTowerTaskService(CloseableHttpClient httpClient, ControlTowerApiCredentials apiCredentials,
                                           String applicationPath) throws URISyntaxException {
        this.httpClient = httpClient;
        this.apiCredentials = apiCredentials;
        // Parsed once here, so a malformed path, e.g. one containing a space, throws
        // URISyntaxException at construction rather than at the first call.
        this.applicationUri = new URI(applicationPath);
    }
}
