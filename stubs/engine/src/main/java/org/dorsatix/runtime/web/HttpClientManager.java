package org.dorsatix.runtime.web;

import org.apache.commons.httpclient.Credentials;
import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.MultiThreadedHttpConnectionManager;
import org.apache.commons.httpclient.NTCredentials;
import org.apache.commons.httpclient.ProxyHost;
import org.apache.commons.httpclient.UsernamePasswordCredentials;
import org.apache.commons.httpclient.auth.AuthScope;

/**
 * Stand-in: the DorsaTix engine's holder of a scraper's HTTP client, with pooled connections.
 */
public class HttpClientManager {
    private final HttpClient httpClient = new HttpClient(new MultiThreadedHttpConnectionManager());

    public HttpClient getHttpClient() {
        return httpClient;
    }

    /**
     * The proxy on the default port.
     */
    public void setHttpProxy(String host) {
        httpClient.getHostConfiguration().setProxyHost(new ProxyHost(host));
    }

    public void setHttpProxy(String host, int port) {
        httpClient.getHostConfiguration().setProxy(host, port);
    }

    /**
     * NTLM credentials when the host and domain are given, otherwise basic ones.
     */
    public void setHttpProxyCredentials(String username, String password, String host, String domain) {
        Credentials credentials = host == null || domain == null
                ? new UsernamePasswordCredentials(username, password)
                : new NTCredentials(username, password, host, domain);
        httpClient.getState().setProxyCredentials(AuthScope.ANY, credentials);
    }
}
