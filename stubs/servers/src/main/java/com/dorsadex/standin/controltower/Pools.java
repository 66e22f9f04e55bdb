package com.dorsadex.standin.controltower;

import com.dorsadex.standin.StandInServer;
import com.sun.net.httpserver.HttpServer;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in: the pools of Control Tower, whose objects one bot at a time holds. {@code PUT
 * /pools/<pool>/<object>?owner=<holder>} takes an object, or answers 409 while another holder has it;
 * {@code DELETE} with the same holder gives it back.
 */
final class Pools extends ControlTowerConcern {

    private final Map<String, String> holders = new ConcurrentHashMap<>();

    @Override
    void routes(HttpServer server) {
        server.createContext("/pools/", route(exchange -> {
            String[] path = path(exchange);
            String owner = query(exchange, "owner");
            String object = String.join("/", path);
            if (owner != null && is(exchange, "PUT", path, null, null)) {
                String holder = holders.putIfAbsent(object, owner);
                if (holder == null || holder.equals(owner)) {
                    noContent(exchange);
                } else {
                    StandInServer.respond(exchange, 409, "text/plain", object + " is held by " + holder);
                }
            } else if (owner != null && is(exchange, "DELETE", path, null, null)) {
                holders.remove(object, owner);
                noContent(exchange);
            } else {
                notFound(exchange);
            }
        }));
    }
}
