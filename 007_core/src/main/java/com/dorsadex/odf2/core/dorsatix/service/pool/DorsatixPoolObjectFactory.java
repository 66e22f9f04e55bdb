/*
 * Locks shared pool objects through a REST pool endpoint whose URL comes from the scraper
 * context's web service host and path. Each runner gets its own random owner id. execute takes
 * every key in order, retrying every half second while the server answers 409. It then runs the
 * action and deletes each key it took, even when the action or a later take throws. All HTTP goes
 * through send, which returns 2xx and 409 codes and throws on the rest.
 */
package com.dorsadex.odf2.core.dorsatix.service.pool;

import com.dorsadex.odf2.core.OdfException;
import com.zallero.crowdcontrol.dorsatix.util.DorsaTixUtil;
import com.zallero.crowdcontrol.dorsatix.web.WebServiceConnectionProperties;

import java.io.IOException;
import java.net.URI;
import java.net.URLEncoder;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.dorsatix.runtime.Scraper;

/**
 * Pool objects held through the Control Tower that the scraper's run talks to: {@code PUT
 * /pools/<pool>/<object>?owner=<holder>} takes an object (409 while another holder has it), {@code DELETE}
 * gives it back.
 */
public class DorsatixPoolObjectFactory implements PoolObjectFactory {

    /**
     * Pause between two tries to take a busy object.
     */
    private static final long WAIT_MILLIS = 500;

    private final HttpClient httpClient = HttpClient.newHttpClient();
    private final String poolsUrl;

    public DorsatixPoolObjectFactory(Scraper scraper) {
        WebServiceConnectionProperties connectionProperties =
                DorsaTixUtil.createBaseConnectionProperties(scraper.getContext());
        // Ends with /pools/, so send only appends the encoded pool key and object key.
        this.poolsUrl = connectionProperties.getWebServiceHost() + connectionProperties.getWebServiceUrl() + "/pools/";
    }

    @Override
    public PoolObjectRunner runner(String poolKey) {
        // Drawn once per runner, so every execute of that runner claims objects as the same
        // holder.
        String owner = UUID.randomUUID().toString();
        return (poolObjectKeys, action) -> {
            // Records only the keys actually taken, so the finally block releases nothing that
            // another holder has.
            List<String> held = new ArrayList<>();
            try {
                for (String key : poolObjectKeys) {
                    // Waits without limit while this key is busy; keys already taken stay held
                    // during the wait.
                    while (send(poolKey, key, owner, "PUT") == 409) {
                        sleep();
                    }
                    held.add(key);
                }
                action.accept(poolObjectKeys);
            } finally {
                held.forEach(key -> send(poolKey, key, owner, "DELETE"));
            }
        };
    }

    private int send(String poolKey, String key, String owner, String method) {
        URI uri = URI.create(poolsUrl + URLEncoder.encode(poolKey, StandardCharsets.UTF_8) + "/"
                + URLEncoder.encode(key, StandardCharsets.UTF_8) + "?owner=" + owner);
        try {
            HttpResponse<String> response = httpClient.send(HttpRequest.newBuilder(uri)
                    .method(method, HttpRequest.BodyPublishers.noBody()).build(), HttpResponse.BodyHandlers.ofString());
            // Codes below 300 and 409 are returned to the caller: for example, 404 throws, while
            // 409 makes the PUT loop wait.
            if (response.statusCode() >= 300 && response.statusCode() != 409) {
                throw new OdfException(String.format("Pool answered %d to %s %s: %s", response.statusCode(), method,
                        uri, response.body()));
            }
            return response.statusCode();
        } catch (IOException e) {
            throw new OdfException("Pool " + poolKey + " is not reachable", e);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            throw new OdfException("Interrupted while waiting for pool " + poolKey, e);
        }
    }

    private static void sleep() {
        try {
            Thread.sleep(WAIT_MILLIS);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            throw new OdfException("Interrupted while waiting for a pool object", e);
        }
    }
}
