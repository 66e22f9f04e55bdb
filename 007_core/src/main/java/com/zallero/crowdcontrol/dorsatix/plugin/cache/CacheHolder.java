/*
 * Reads and writes text values in a remote cache over HTTP, one URL per key. The key is
 * URL-encoded and appended to the base URL; GET reads a value and PUT writes one. Both go through
 * send. send turns a status of 300 or above, other than 404, into IllegalStateException, and turns
 * I/O failures into UncheckedIOException. It passes 404 through, and get reads that as a miss. One
 * HttpClient serves every call of a holder.
 */
package com.zallero.crowdcontrol.dorsatix.plugin.cache;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.URI;
import java.net.URLEncoder;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.util.Optional;

/**
 * The Control Tower cache as the bot's cache plugin reaches it: text values by key.
 */
public class CacheHolder {

    /**
     * Created once per holder and reused for all of its requests.
     */
    private final HttpClient httpClient = HttpClient.newHttpClient();
    private final String cacheUrl;

    /**
     * Package-private: holders come from CacheHolderFactory, which passes a base URL ending in
     * "/cache/".
     */
    CacheHolder(String cacheUrl) {
        this.cacheUrl = cacheUrl;
    }

    /**
     * Empty when nothing is cached under the key.
     */
    public Optional<String> get(String key) {
        HttpResponse<String> response = send(HttpRequest.newBuilder(uri(key)).GET().build());
        // A 404 is the only error status send lets through. Any other status that reaches here is
        // below 300, so its body is the value.
        return response.statusCode() == 404 ? Optional.empty() : Optional.of(response.body());
    }

    public void put(String key, String value) {
        send(HttpRequest.newBuilder(uri(key)).PUT(HttpRequest.BodyPublishers.ofString(value)).build());
    }

    private URI uri(String key) {
        // Encoding keeps the whole key in one path segment. For example, the key "a b/c" becomes
        // "a+b%2Fc" after the base URL.
        return URI.create(cacheUrl + URLEncoder.encode(key, StandardCharsets.UTF_8));
    }

    private HttpResponse<String> send(HttpRequest request) {
        try {
            HttpResponse<String> response = httpClient.send(request, HttpResponse.BodyHandlers.ofString());
            // Redirect statuses count as errors too, because the check starts at 300.
            if (response.statusCode() >= 300 && response.statusCode() != 404) {
                throw new IllegalStateException(String.format("Cache answered %d to %s: %s",
                        response.statusCode(), request.uri(), response.body()));
            }
            return response;
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        } catch (InterruptedException e) {
            // The interrupt flag is restored before rethrowing, so callers further up can still
            // see that the thread was interrupted.
            Thread.currentThread().interrupt();
            throw new IllegalStateException(e);
        }
    }
}
