package com.dorsadex.service;

import com.dorsadex.bot.service.ISecureStoreService;
import com.zallero.crowdcontrol.dorsatix.BotPluginsExecutionLogDTO;
import com.zallero.crowdcontrol.dorsatix.web.IPluginRecordingServiceClient;
import com.zallero.crowdcontrol.dorsatix.web.WebServiceConnectionProperties;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Stand-in: the platform's factory of Control Tower web-service clients, one client per connection.
 */
public final class CachedWebServiceFactory {
    private static final CachedWebServiceFactory INSTANCE = new CachedWebServiceFactory();

    private final Map<WebServiceConnectionProperties, ISecureStoreService> secureStoreServices = new ConcurrentHashMap<>();
    private final Map<WebServiceConnectionProperties, IPluginRecordingServiceClient> pluginRecordingClients = new ConcurrentHashMap<>();

    private CachedWebServiceFactory() {
    }

    public static CachedWebServiceFactory getInstance() {
        return INSTANCE;
    }

    public ISecureStoreService getOrCreateSecureStoreService(WebServiceConnectionProperties connectionProperties) {
        return secureStoreServices.computeIfAbsent(connectionProperties, SecureStoreClient::new);
    }

    public IPluginRecordingServiceClient getOrCreatePluginRecordingServiceClient(WebServiceConnectionProperties connectionProperties) {
        return pluginRecordingClients.computeIfAbsent(connectionProperties, PluginRecordingClient::new);
    }

    /**
     * Writes the records to the log, where Control Tower would keep them.
     */
    private static final class PluginRecordingClient implements IPluginRecordingServiceClient {
        private static final Logger LOGGER = LoggerFactory.getLogger(PluginRecordingClient.class);

        private final WebServiceConnectionProperties connectionProperties;

        private PluginRecordingClient(WebServiceConnectionProperties connectionProperties) {
            this.connectionProperties = connectionProperties;
        }

        @Override
        public void sendPluginExecutionData(BotPluginsExecutionLogDTO pluginsExecutionLog) {
            LOGGER.info("{} plugin execution records for {}", pluginsExecutionLog.getPluginExecutionData().size(),
                    connectionProperties.getWebServiceHost());
        }
    }

    private static final class SecureStoreClient implements ISecureStoreService {
        private final WebServiceConnectionProperties connectionProperties;

        private SecureStoreClient(WebServiceConnectionProperties connectionProperties) {
            this.connectionProperties = connectionProperties;
        }
    }
}
