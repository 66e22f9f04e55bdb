package com.dorsadex.service;

import com.dorsadex.bot.service.ISecureStoreService;
import com.zallero.crowdcontrol.dorsatix.web.WebServiceConnectionProperties;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in: the platform's factory of Control Tower web-service clients, one client per connection.
 */
public final class CachedWebServiceFactory {
    private static final CachedWebServiceFactory INSTANCE = new CachedWebServiceFactory();

    private final Map<WebServiceConnectionProperties, ISecureStoreService> secureStoreServices = new ConcurrentHashMap<>();

    private CachedWebServiceFactory() {
    }

    public static CachedWebServiceFactory getInstance() {
        return INSTANCE;
    }

    public ISecureStoreService getOrCreateSecureStoreService(WebServiceConnectionProperties connectionProperties) {
        return secureStoreServices.computeIfAbsent(connectionProperties, SecureStoreClient::new);
    }

    private static final class SecureStoreClient implements ISecureStoreService {
        private final WebServiceConnectionProperties connectionProperties;

        private SecureStoreClient(WebServiceConnectionProperties connectionProperties) {
            this.connectionProperties = connectionProperties;
        }
    }
}
