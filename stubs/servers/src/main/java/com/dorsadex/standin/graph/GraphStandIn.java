/*
 * Routes Graph mail requests by method and path shape, with ids replaced by a wildcard, to an
 * in-memory mailbox keyed by lower-cased user.
 */
package com.dorsadex.standin.graph;

import com.dorsadex.standin.StandInServer;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.time.OffsetDateTime;
import java.time.ZoneOffset;
import java.time.temporal.ChronoUnit;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.NoSuchElementException;
import java.util.Set;
import java.util.stream.Collectors;

/**
 * Stand-in: Microsoft Graph v1.0, the mail part that the Graph mail client calls under
 * {@code /v1.0/users/{user}}: folders and child folders (list with {@code $filter}, create),
 * messages of a folder (list with {@code $filter}, {@code $top}, {@code $skip} and a next link),
 * drafts, attachments, PATCH, DELETE, move, send, sendMail and the MIME content ({@code $value}).
 * Mailboxes live in memory, one per user id or address, created on first use; a sent message is
 * delivered to the Inbox of each recipient's mailbox. Requests to this host carry no token: the
 * Graph SDK authenticates only https requests to Graph's own hosts.
 */
public class GraphStandIn extends StandInServer {
    private static final int DEFAULT_PAGE_SIZE = 10;

    private final Map<String, GraphMailbox> mailboxes = new HashMap<>();

    @Override
    protected void routes(HttpServer server) {
        server.createContext("/v1.0/users/", safe(this::handle));
    }

    private synchronized void handle(HttpExchange exchange) throws IOException {
        // Actions may carry their namespace: messages/{id}/microsoft.graph.send is messages/{id}/send.
        String[] path = exchange.getRequestURI().getPath().substring("/v1.0/users/".length())
                .replace("microsoft.graph.", "").split("/");
        String method = exchange.getRequestMethod();
        String route = method + " " + Arrays.stream(path).skip(1)
                .map(p -> p.matches("mailFolders|childFolders|messages|move|send|attachments|sendMail|\\$value") ? p : "*")
                .collect(Collectors.joining("/"));
        GraphMailbox mailbox = mailbox(path[0]);
        String body = body(exchange);
        ObjectNode json = body.isEmpty() ? GraphMailbox.JSON.createObjectNode() : (ObjectNode) GraphMailbox.JSON.readTree(body);
        try {
            switch (route) {
                case "GET mailFolders":
                    page(exchange, mailbox.topFolders());
                    break;
                case "GET mailFolders/*/childFolders":
                    page(exchange, mailbox.childFolders(path[2]));
                    break;
                case "POST mailFolders/*/childFolders":
                    json(exchange, 201, mailbox.createFolder(path[2], GraphMailbox.text(json, "displayName")));
                    break;
                case "GET mailFolders/*/messages":
                    page(exchange, mailbox.messages(path[2]));
                    break;
                case "POST messages":
                    json(exchange, 201, mailbox.createDraft(json));
                    break;
                case "PATCH messages/*":
                    mailbox.update(path[2], json);
                    json(exchange, 200, mailbox.message(path[2]));
                    break;
                case "DELETE messages/*":
                    mailbox.delete(path[2]);
                    respond(exchange, 204, null, new byte[0]);
                    break;
                case "POST messages/*/move":
                    json(exchange, 201, mailbox.move(path[2], GraphMailbox.text(json, "destinationId")));
                    break;
                case "GET messages/*/attachments":
                    page(exchange, mailbox.attachments(path[2]));
                    break;
                case "POST messages/*/attachments":
                    json(exchange, 201, mailbox.addAttachment(path[2], json));
                    break;
                case "GET messages/*/$value":
                    respond(exchange, 200, "message/rfc822", mailbox.mime(path[2]));
                    break;
                case "POST messages/*/send":
                    send(mailbox, mailbox.message(path[2]), mailbox.attachments(path[2]), true);
                    // The draft is removed and a fresh copy with a new id lands in Sent Items,
                    // rather than the draft itself becoming the sent item.
                    mailbox.delete(path[2]);
                    respond(exchange, 202, null, new byte[0]);
                    break;
                case "POST sendMail":
                    JsonNode save = json.get("saveToSentItems");
                    // Attachments posted inside the sendMail message are not stored as attachments
                    // of the delivered copies, unlike Graph, which sends them with the mail.
                    send(mailbox, mailbox.withSender((ObjectNode) json.get("message")), List.of(),
                            save == null || save.isNull() || save.asBoolean());
                    respond(exchange, 202, null, new byte[0]);
                    break;
                default:
                    error(exchange, 400, "BadRequest", "Unsupported request " + method + " " + exchange.getRequestURI());
            }
        } catch (NoSuchElementException e) {
            error(exchange, 404, "ErrorItemNotFound", e.getMessage());
        } catch (IllegalArgumentException e) {
            error(exchange, 400, "BadRequest", e.getMessage());
        }
    }

    private GraphMailbox mailbox(String user) {
        return mailboxes.computeIfAbsent(user.toLowerCase(Locale.ROOT), GraphMailbox::new);
    }

    /**
     * Delivers a copy, without its Bcc line, to the Inbox of every recipient, and keeps one in the
     * sender's Sent Items when asked.
     */
    private void send(GraphMailbox sender, ObjectNode message, List<ObjectNode> attachments, boolean saveToSentItems) {
        message.put("sentDateTime", OffsetDateTime.now(ZoneOffset.UTC).truncatedTo(ChronoUnit.SECONDS).toString());
        Set<String> recipients = new LinkedHashSet<>();
        for (String field : new String[] {"toRecipients", "ccRecipients", "bccRecipients"}) {
            for (JsonNode recipient : GraphMailbox.array(message, field)) {
                recipients.add(recipient.path("emailAddress").path("address").asText());
            }
        }
        ObjectNode delivered = message.deepCopy();
        delivered.remove("bccRecipients");
        recipients.forEach(recipient -> mailbox(recipient).deliver(delivered, attachments, "Inbox"));
        if (saveToSentItems) {
            sender.deliver(message, attachments, "Sent Items");
        }
    }

    /**
     * Answers one page of a collection after {@code $filter}, {@code $skip} and {@code $top}, with
     * the link to the next page when more items match.
     */
    private void page(HttpExchange exchange, List<ObjectNode> items) throws IOException {
        Map<String, String> query = new LinkedHashMap<>();
        String rawQuery = exchange.getRequestURI().getRawQuery();
        for (String parameter : rawQuery == null ? new String[0] : rawQuery.split("&")) {
            String[] pair = parameter.split("=", 2);
            query.put(URLDecoder.decode(pair[0], StandardCharsets.UTF_8),
                    pair.length > 1 ? URLDecoder.decode(pair[1], StandardCharsets.UTF_8) : "");
        }
        // Only $filter, $skip and $top are applied. Query options such as $select and $orderby are
        // ignored here, while Graph honours them.
        List<ObjectNode> matching = items.stream().filter(new ODataFilter(query.get("$filter"))).collect(Collectors.toList());
        int skip = Integer.parseInt(query.getOrDefault("$skip", "0"));
        int top = Integer.parseInt(query.getOrDefault("$top", String.valueOf(DEFAULT_PAGE_SIZE)));
        ObjectNode page = GraphMailbox.JSON.createObjectNode();
        ArrayNode value = page.putArray("value");
        matching.stream().skip(skip).limit(top).forEach(value::add);
        if (skip + top < matching.size()) {
            query.put("$skip", String.valueOf(skip + top));
            page.put("@odata.nextLink", url() + exchange.getRequestURI().getPath() + "?" + query.entrySet().stream()
                    .map(e -> URLEncoder.encode(e.getKey(), StandardCharsets.UTF_8) + "="
                            + URLEncoder.encode(e.getValue(), StandardCharsets.UTF_8).replace("+", "%20"))
                    .collect(Collectors.joining("&")));
        }
        json(exchange, 200, page);
    }

    private static void json(HttpExchange exchange, int status, ObjectNode body) throws IOException {
        respond(exchange, status, "application/json", body.toString());
    }

    private static void error(HttpExchange exchange, int status, String code, String message) throws IOException {
        ObjectNode error = GraphMailbox.JSON.createObjectNode();
        error.put("code", code);
        error.put("message", message);
        ObjectNode body = GraphMailbox.JSON.createObjectNode();
        body.set("error", error);
        json(exchange, status, body);
    }
}
