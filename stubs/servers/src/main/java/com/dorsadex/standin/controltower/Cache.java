package com.dorsadex.standin.controltower;

import com.dorsadex.standin.StandInServer;
import com.sun.net.httpserver.HttpServer;

import java.util.Map;
import java.util.NoSuchElementException;
import java.util.Optional;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in: the cache of Control Tower that bots share, text values by key.
 */
final class Cache extends ControlTowerConcern {

    private final Map<String, String> values = new ConcurrentHashMap<>();

    @Override
    void routes(HttpServer server) {
        server.createContext("/cache/", route(exchange -> {
            String[] path = path(exchange);
            if (is(exchange, "GET", path, (String) null)) {
                StandInServer.respond(exchange, 200, "text/plain", Optional.ofNullable(values.get(path[0]))
                        .orElseThrow(() -> new NoSuchElementException("No cached value " + path[0])));
            } else if (is(exchange, "PUT", path, (String) null)) {
                values.put(path[0], StandInServer.body(exchange));
                noContent(exchange);
            } else {
                notFound(exchange);
            }
        }));
    }
}
