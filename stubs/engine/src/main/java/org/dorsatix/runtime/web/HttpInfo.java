package org.dorsatix.runtime.web;

import org.apache.commons.httpclient.HttpClient;

/**
 * Stand-in: the DorsaTix engine's {@code http} variable, which hands scripts the run's HTTP client.
 */
public class HttpInfo {
    public final HttpClient client;

    public HttpInfo(HttpClient client) {
        this.client = client;
    }
}
