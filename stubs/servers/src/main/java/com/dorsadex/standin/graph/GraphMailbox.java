/*
 * Keeps one user's Graph mail data as JSON objects in insertion order, giving each folder, message
 * and attachment a random UUID id.
 */
package com.dorsadex.standin.graph;

import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ObjectNode;

import jakarta.activation.DataHandler;
import jakarta.mail.Message.RecipientType;
import jakarta.mail.MessagingException;
import jakarta.mail.Session;
import jakarta.mail.internet.InternetAddress;
import jakarta.mail.internet.MimeBodyPart;
import jakarta.mail.internet.MimeMessage;
import jakarta.mail.internet.MimeMultipart;
import jakarta.mail.util.ByteArrayDataSource;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.time.OffsetDateTime;
import java.time.ZoneOffset;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.NoSuchElementException;
import java.util.Objects;
import java.util.Properties;
import java.util.UUID;
import java.util.stream.Collectors;

/**
 * Stand-in: one user's Microsoft Graph mailbox, held in memory as Graph's JSON resources: folders
 * (the top-level ones under a root, starting with Inbox, Drafts, Sent Items and Deleted Items),
 * messages and their file attachments.
 */
final class GraphMailbox {
    static final ObjectMapper JSON = new ObjectMapper();
    private static final String ROOT = "msgfolderroot";

    private final String address;
    private final Map<String, ObjectNode> folders = new LinkedHashMap<>();
    private final Map<String, ObjectNode> messages = new LinkedHashMap<>();
    private final Map<String, List<ObjectNode>> attachments = new LinkedHashMap<>();

    GraphMailbox(String address) {
        this.address = address;
        // Folder ids are random UUIDs, so well-known names such as inbox are not accepted as
        // folder ids here, unlike Graph. Only msgfolderroot is recognised as a parent.
        for (String name : new String[] {"Inbox", "Drafts", "Sent Items", "Deleted Items"}) {
            createFolder(ROOT, name);
        }
    }

    List<ObjectNode> childFolders(String parentId) {
        if (!ROOT.equals(parentId)) {
            folder(parentId);
        }
        return folders.values().stream()
                .filter(f -> f.get("parentFolderId").asText().equals(parentId))
                .collect(Collectors.toList());
    }

    List<ObjectNode> topFolders() {
        return childFolders(ROOT);
    }

    ObjectNode createFolder(String parentId, String displayName) {
        ObjectNode folder = JSON.createObjectNode();
        folder.put("id", UUID.randomUUID().toString());
        folder.put("displayName", displayName);
        folder.put("parentFolderId", parentId);
        folders.put(folder.get("id").asText(), folder);
        return folder;
    }

    List<ObjectNode> messages(String folderId) {
        folder(folderId);
        return messages.values().stream()
                .filter(m -> m.get("parentFolderId").asText().equals(folderId))
                .collect(Collectors.toList());
    }

    ObjectNode message(String id) {
        ObjectNode message = messages.get(id);
        if (message == null) {
            throw new NoSuchElementException("The message " + id + " is not in the mailbox of " + address);
        }
        return message;
    }

    ObjectNode createDraft(ObjectNode posted) {
        return store(withSender(posted), "Drafts", true, true);
    }

    /**
     * A message without a sender is from this mailbox.
     */
    ObjectNode withSender(ObjectNode message) {
        if (!message.has("from")) {
            message.putObject("from").putObject("emailAddress").put("address", address);
        }
        return message;
    }

    /**
     * Puts a copy of a sent message, with copies of its attachments, into the named top-level
     * folder: unread unless it is the sender's Sent Items.
     */
    void deliver(ObjectNode sent, List<ObjectNode> sentAttachments, String folderName) {
        ObjectNode message = store(sent.deepCopy(), folderName, folderName.equals("Sent Items"), false);
        sentAttachments.forEach(a -> addAttachment(message.get("id").asText(), a.deepCopy()));
    }

    void update(String id, ObjectNode changes) {
        ObjectNode message = message(id);
        // Every posted property is copied over, read-only ones included, while Graph accepts only
        // writable properties.
        message.setAll(changes);
    }

    ObjectNode move(String id, String destinationId) {
        folder(destinationId);
        // The moved message keeps its id here. Graph's move returns the message under a new id by
        // default.
        message(id).put("parentFolderId", destinationId);
        return message(id);
    }

    void delete(String id) {
        message(id);
        messages.remove(id);
        attachments.remove(id);
    }

    List<ObjectNode> attachments(String messageId) {
        message(messageId);
        return attachments.getOrDefault(messageId, new ArrayList<>());
    }

    ObjectNode addAttachment(String messageId, ObjectNode attachment) {
        message(messageId).put("hasAttachments", true);
        // Every attachment is stored as a file attachment, whatever type was posted, while Graph
        // also keeps item and reference attachments.
        attachment.put("@odata.type", "#microsoft.graph.fileAttachment");
        attachment.put("id", UUID.randomUUID().toString());
        attachment.put("size", Base64.getDecoder().decode(text(attachment, "contentBytes")).length);
        attachments.computeIfAbsent(messageId, k -> new ArrayList<>()).add(attachment);
        return attachment;
    }

    /**
     * The message as MIME (its {@code $value}): headers, the body and each attachment.
     */
    byte[] mime(String id) throws IOException {
        ObjectNode message = message(id);
        try {
            MimeMessage mime = new MimeMessage(Session.getInstance(new Properties()));
            if (message.has("from")) {
                mime.setFrom(address(message.get("from")));
            }
            for (JsonNode to : array(message, "toRecipients")) {
                mime.addRecipient(RecipientType.TO, address(to));
            }
            for (JsonNode cc : array(message, "ccRecipients")) {
                mime.addRecipient(RecipientType.CC, address(cc));
            }
            mime.setSubject(text(message, "subject"), "UTF-8");
            MimeMultipart multipart = new MimeMultipart();
            MimeBodyPart body = new MimeBodyPart();
            JsonNode content = message.path("body");
            body.setText(Objects.toString(text(content, "content"), ""), "UTF-8", "html".equalsIgnoreCase(text(content, "contentType")) ? "html" : "plain");
            multipart.addBodyPart(body);
            for (ObjectNode attachment : attachments(id)) {
                MimeBodyPart part = new MimeBodyPart();
                part.setDataHandler(new DataHandler(new ByteArrayDataSource(
                        Base64.getDecoder().decode(text(attachment, "contentBytes")),
                        Objects.toString(text(attachment, "contentType"), "application/octet-stream"))));
                part.setFileName(text(attachment, "name"));
                multipart.addBodyPart(part);
            }
            mime.setContent(multipart);
            mime.saveChanges();
            mime.setHeader("Message-ID", text(message, "internetMessageId"));
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            mime.writeTo(out);
            return out.toByteArray();
        } catch (MessagingException e) {
            throw new IOException(e);
        }
    }

    private ObjectNode store(ObjectNode message, String folderName, boolean read, boolean draft) {
        String now = OffsetDateTime.now(ZoneOffset.UTC).truncatedTo(ChronoUnit.SECONDS).toString();
        String id = UUID.randomUUID().toString();
        message.remove("@odata.type");
        message.put("id", id);
        message.put("internetMessageId", "<" + id + "@graph.standin>");
        message.put("parentFolderId", topFolders().stream()
                .filter(f -> text(f, "displayName").equals(folderName)).findFirst().get().get("id").asText());
        message.put("isRead", read);
        message.put("isDraft", draft);
        message.put("hasAttachments", false);
        message.put("createdDateTime", now);
        message.put("receivedDateTime", now);
        if (!message.has("importance")) {
            message.put("importance", "normal");
        }
        messages.put(id, message);
        return message;
    }

    private ObjectNode folder(String id) {
        ObjectNode folder = folders.get(id);
        if (folder == null) {
            throw new NoSuchElementException("The folder " + id + " is not in the mailbox of " + address);
        }
        return folder;
    }

    static ArrayNode array(ObjectNode object, String name) {
        return object.get(name) instanceof ArrayNode ? (ArrayNode) object.get(name) : JSON.createArrayNode();
    }

    static String text(JsonNode object, String name) {
        JsonNode value = object.get(name);
        return value == null || value.isNull() ? null : value.asText();
    }

    private static InternetAddress address(JsonNode recipient) throws IOException {
        JsonNode email = recipient.path("emailAddress");
        return new InternetAddress(text(email, "address"), text(email, "name"), "UTF-8");
    }
}
