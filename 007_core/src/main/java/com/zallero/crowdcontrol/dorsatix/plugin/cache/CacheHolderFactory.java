/*
 * Builds a CacheHolder whose base URL is the web service host followed by the service URL. Both
 * are read from the scraper context's connection properties, and "/cache/" is appended to them.
 */
package com.zallero.crowdcontrol.dorsatix.plugin.cache;

import com.zallero.crowdcontrol.dorsatix.util.DorsaTixUtil;
import com.zallero.crowdcontrol.dorsatix.web.WebServiceConnectionProperties;

import org.dorsatix.runtime.ScraperContext;

/**
 * The cache of the Control Tower that the scraper's run talks to.
 */
public class CacheHolderFactory {

    private final ScraperContext context;

    public CacheHolderFactory(ScraperContext context) {
        this.context = context;
    }

    public CacheHolder get() {
        // The properties are read again on every get, and each call returns a new holder with its
        // own HttpClient.
        WebServiceConnectionProperties connectionProperties = DorsaTixUtil.createBaseConnectionProperties(context);
        return new CacheHolder(connectionProperties.getWebServiceHost() + connectionProperties.getWebServiceUrl()
                + "/cache/");
    }
}
