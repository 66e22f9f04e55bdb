package com.dorsadex.bot.execution.api.v1.service;

import com.dorsadex.bot.service.ISecureStoreService;
import com.zallero.crowdcontrol.dorsatix.web.WebServiceConnectionProperties;

/**
 * Stand-in: the execution API's factory of Control Tower web-service clients; the clients are the
 * platform factory's, one per connection.
 */
public final class CachedWebServiceFactory {

    private CachedWebServiceFactory() {
    }

    public static ISecureStoreService getOrCreateSecureStoreService(WebServiceConnectionProperties connectionProperties) {
        return com.dorsadex.service.CachedWebServiceFactory.getInstance()
                .getOrCreateSecureStoreService(connectionProperties);
    }
}
