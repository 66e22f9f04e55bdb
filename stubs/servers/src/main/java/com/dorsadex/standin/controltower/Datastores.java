package com.dorsadex.standin.controltower;

import com.sun.net.httpserver.HttpServer;

import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.stream.Collectors;

/**
 * Stand-in: the datastores of Control Tower, named tables of text rows.
 */
final class Datastores extends ControlTowerConcern {

    private final Map<String, List<Map<String, String>>> datastores = new ConcurrentHashMap<>();

    void insert(String datastore, Map<String, String> row) {
        datastores.computeIfAbsent(datastore, name -> new CopyOnWriteArrayList<>()).add(row);
    }

    @Override
    void routes(HttpServer server) {
        server.createContext("/datastores/", route(exchange -> {
            String[] path = path(exchange);
            if (!is(exchange, "GET", path, null, "rows")) {
                notFound(exchange);
                return;
            }
            String column = query(exchange, "column");
            json(exchange, datastores.getOrDefault(path[0], Collections.emptyList()).stream()
                    .filter(row -> row.get(column) != null && !row.get(column).isEmpty())
                    .collect(Collectors.toList()));
        }));
    }
}
