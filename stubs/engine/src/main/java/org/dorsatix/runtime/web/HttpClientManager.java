package org.dorsatix.runtime.web;

import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.MultiThreadedHttpConnectionManager;

/**
 * Stand-in: the DorsaTix engine's holder of a scraper's HTTP client, with pooled connections.
 */
public class HttpClientManager {
    private final HttpClient httpClient = new HttpClient(new MultiThreadedHttpConnectionManager());

    public HttpClient getHttpClient() {
        return httpClient;
    }
}
