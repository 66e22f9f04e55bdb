/*
 * Builds a new service registry on every call, holding one entry: the secure-store service for the
 * connection given at construction. The service comes from the shared CachedWebServiceFactory
 * singleton through its getOrCreate method.
 */
package com.zallero.crowdcontrol.dorsatix.executor;

import com.dorsadex.bot.BotTaskServiceRegistry;
import com.dorsadex.bot.service.ISecureStoreService;
import com.dorsadex.service.CachedWebServiceFactory;
import com.zallero.crowdcontrol.dorsatix.web.WebServiceConnectionProperties;

/**
 * Registers the Control Tower services of a bot run, reached with the run's connection.
 */
public class BotTaskServiceRegistryInitializer {

    private final WebServiceConnectionProperties connectionProperties;

    public BotTaskServiceRegistryInitializer(WebServiceConnectionProperties connectionProperties) {
        this.connectionProperties = connectionProperties;
    }

    /**
     * Each call creates a separate registry. Callers that want one registry per run must call this
     * once per run and keep the result.
     */
    public BotTaskServiceRegistry getServiceRegistry() {
        BotTaskServiceRegistry serviceRegistry = new BotTaskServiceRegistry();
        // The service is registered under the ISecureStoreService interface type, and the returned
        // registry holds no other service.
        serviceRegistry.register(ISecureStoreService.class,
                CachedWebServiceFactory.getInstance().getOrCreateSecureStoreService(connectionProperties));
        return serviceRegistry;
    }
}
