package com.dorsadex.standin.controltower;

import com.sun.net.httpserver.HttpServer;

import java.util.Map;
import java.util.NoSuchElementException;
import java.util.Optional;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in: file uploads of Control Tower. An uploaded file is kept under a new uuid.
 */
final class FileUploads extends ControlTowerConcern {

    private final Map<String, byte[]> files = new ConcurrentHashMap<>();

    byte[] file(String uuid) {
        return Optional.ofNullable(files.get(uuid)).orElseThrow(() -> new NoSuchElementException("No file " + uuid));
    }

    @Override
    void routes(HttpServer server) {
        server.createContext("/fileuploads", route(exchange -> {
            if (!is(exchange, "POST", path(exchange))) {
                notFound(exchange);
                return;
            }
            String uuid = UUID.randomUUID().toString();
            files.put(uuid, exchange.getRequestBody().readAllBytes());
            json(exchange, Map.of("uuid", uuid));
        }));
    }
}
