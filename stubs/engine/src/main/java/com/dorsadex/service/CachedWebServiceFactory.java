package com.dorsadex.service;

import com.dorsadex.bot.service.ISecureStoreService;
import com.dorsadex.bot.service.SecureEntryDTO;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.zallero.crowdcontrol.dorsatix.BotPluginsExecutionLogDTO;
import com.zallero.crowdcontrol.dorsatix.web.IPluginRecordingServiceClient;
import com.zallero.crowdcontrol.dorsatix.web.WebServiceConnectionProperties;

import java.io.IOException;
import java.net.URI;
import java.net.URLEncoder;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.util.Date;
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

        /**
         * Reads the entry from the secure store of the Control Tower that the connection names.
         */
        @Override
        public SecureEntryDTO getEntry(String alias) {
            HttpResponse<String> response = send(alias, "GET", HttpRequest.BodyPublishers.noBody());
            if (response.statusCode() == 404) {
                return null;
            }
            JsonObject entry = JsonParser.parseString(ok(response).body()).getAsJsonObject();
            return new SecureEntryDTO(alias, entry.get("key").getAsString(), entry.get("value").getAsString(),
                    new Date(entry.get("lastUpdateDate").getAsLong()));
        }

        @Override
        public void putEntry(String alias, String key, String value) {
            JsonObject entry = new JsonObject();
            entry.addProperty("key", key);
            entry.addProperty("value", value);
            ok(send(alias, "PUT", HttpRequest.BodyPublishers.ofString(entry.toString())));
        }

        @Override
        public void deleteEntry(String alias) {
            ok(send(alias, "DELETE", HttpRequest.BodyPublishers.noBody()));
        }

        private HttpResponse<String> send(String alias, String method, HttpRequest.BodyPublisher body) {
            URI uri = URI.create(connectionProperties.getWebServiceHost() + connectionProperties.getWebServiceUrl()
                    + "/secure-store/entries/" + URLEncoder.encode(alias, StandardCharsets.UTF_8).replace("+", "%20"));
            try {
                return HttpClient.newHttpClient().send(HttpRequest.newBuilder(uri).method(method, body)
                        .header("Content-Type", "application/json").build(), HttpResponse.BodyHandlers.ofString());
            } catch (IOException e) {
                throw new IllegalStateException("Secure store not reachable at " + uri, e);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                throw new IllegalStateException("Interrupted while calling the secure store", e);
            }
        }

        private static HttpResponse<String> ok(HttpResponse<String> response) {
            if (response.statusCode() / 100 != 2) {
                throw new IllegalStateException("Secure store answered " + response.statusCode() + ": " + response.body());
            }
            return response;
        }
    }
}
