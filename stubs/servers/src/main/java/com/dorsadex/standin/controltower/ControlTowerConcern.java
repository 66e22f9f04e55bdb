package com.dorsadex.standin.controltower;

import com.dorsadex.standin.StandInServer;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.util.Arrays;
import java.util.NoSuchElementException;

/**
 * Stand-in: one concern of the Control Tower stand-in (files, datastores, business processes, ...)
 * with its routes, its state in memory and the JSON helpers they share.
 */
abstract class ControlTowerConcern {

    static final ObjectMapper MAPPER = new ObjectMapper();

    abstract void routes(HttpServer server);

    /**
     * Answers 404 for what the handler does not find (NoSuchElementException), 500 for other failures.
     */
    static HttpHandler route(HttpHandler handler) {
        return StandInServer.safe(exchange -> {
            try {
                handler.handle(exchange);
            } catch (NoSuchElementException e) {
                StandInServer.respond(exchange, 404, "text/plain", String.valueOf(e.getMessage()));
            }
        });
    }

    /**
     * The path segments after the context path.
     */
    static String[] path(HttpExchange exchange) {
        String path = exchange.getRequestURI().getPath().substring(exchange.getHttpContext().getPath().length());
        return Arrays.stream(path.split("/")).filter(segment -> !segment.isEmpty()).toArray(String[]::new);
    }

    static String query(HttpExchange exchange, String name) {
        return StandInServer.query(exchange, name);
    }

    static boolean is(HttpExchange exchange, String method, String[] path, String... segments) {
        if (!method.equals(exchange.getRequestMethod()) || path.length != segments.length) {
            return false;
        }
        for (int i = 0; i < segments.length; i++) {
            if (segments[i] != null && !segments[i].equals(path[i])) {
                return false;
            }
        }
        return true;
    }

    static <T> T readJson(HttpExchange exchange, Class<T> type) throws IOException {
        return MAPPER.readValue(exchange.getRequestBody(), type);
    }

    static void json(HttpExchange exchange, Object value) throws IOException {
        StandInServer.respond(exchange, 200, "application/json", MAPPER.writeValueAsBytes(value));
    }

    static void noContent(HttpExchange exchange) throws IOException {
        StandInServer.respond(exchange, 204, null, new byte[0]);
    }

    static void notFound(HttpExchange exchange) throws IOException {
        StandInServer.respond(exchange, 404, "text/plain", "No route " + exchange.getRequestMethod() + " "
                + exchange.getRequestURI().getPath());
    }
}
