package com.dorsadex.standin.controltower;

import com.sun.net.httpserver.HttpServer;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.NoSuchElementException;
import java.util.Optional;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in: the secure store of Control Tower, a key and a secret value under each alias.
 */
final class SecureStore extends ControlTowerConcern {

    private final Map<String, Map<String, Object>> entries = new ConcurrentHashMap<>();

    @Override
    void routes(HttpServer server) {
        server.createContext("/secure-store/entries/", route(exchange -> {
            String[] path = path(exchange);
            if (is(exchange, "PUT", path, (String) null)) {
                Map<String, Object> entry = new LinkedHashMap<>();
                Map<?, ?> body = readJson(exchange, Map.class);
                entry.put("alias", path[0]);
                entry.put("key", body.get("key"));
                entry.put("value", body.get("value"));
                entry.put("lastUpdateDate", System.currentTimeMillis());
                entries.put(path[0], entry);
                noContent(exchange);
            } else if (is(exchange, "GET", path, (String) null)) {
                json(exchange, Optional.ofNullable(entries.get(path[0]))
                        .orElseThrow(() -> new NoSuchElementException("No secure entry " + path[0])));
            } else if (is(exchange, "DELETE", path, (String) null)) {
                Optional.ofNullable(entries.remove(path[0]))
                        .orElseThrow(() -> new NoSuchElementException("No secure entry " + path[0]));
                noContent(exchange);
            } else {
                notFound(exchange);
            }
        }));
    }
}
