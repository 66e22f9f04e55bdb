package com.dorsadex.standin.graph;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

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
    private static final String ROOT = "msgfolderroot";

    private final String address;
    private final Map<String, JsonObject> folders = new LinkedHashMap<>();
    private final Map<String, JsonObject> messages = new LinkedHashMap<>();
    private final Map<String, List<JsonObject>> attachments = new LinkedHashMap<>();

    GraphMailbox(String address) {
        this.address = address;
        for (String name : new String[] {"Inbox", "Drafts", "Sent Items", "Deleted Items"}) {
            createFolder(ROOT, name);
        }
    }

    List<JsonObject> childFolders(String parentId) {
        if (!ROOT.equals(parentId)) {
            folder(parentId);
        }
        return folders.values().stream()
                .filter(f -> f.get("parentFolderId").getAsString().equals(parentId))
                .collect(Collectors.toList());
    }

    List<JsonObject> topFolders() {
        return childFolders(ROOT);
    }

    JsonObject createFolder(String parentId, String displayName) {
        JsonObject folder = new JsonObject();
        folder.addProperty("id", UUID.randomUUID().toString());
        folder.addProperty("displayName", displayName);
        folder.addProperty("parentFolderId", parentId);
        folders.put(folder.get("id").getAsString(), folder);
        return folder;
    }

    List<JsonObject> messages(String folderId) {
        folder(folderId);
        return messages.values().stream()
                .filter(m -> m.get("parentFolderId").getAsString().equals(folderId))
                .collect(Collectors.toList());
    }

    JsonObject message(String id) {
        JsonObject message = messages.get(id);
        if (message == null) {
            throw new NoSuchElementException("The message " + id + " is not in the mailbox of " + address);
        }
        return message;
    }

    JsonObject createDraft(JsonObject posted) {
        return store(withSender(posted), "Drafts", true, true);
    }

    /**
     * A message without a sender is from this mailbox.
     */
    JsonObject withSender(JsonObject message) {
        if (!message.has("from")) {
            JsonObject from = new JsonObject();
            from.add("emailAddress", new JsonObject());
            from.getAsJsonObject("emailAddress").addProperty("address", address);
            message.add("from", from);
        }
        return message;
    }

    /**
     * Puts a copy of a sent message, with copies of its attachments, into the named top-level
     * folder: unread unless it is the sender's Sent Items.
     */
    void deliver(JsonObject sent, List<JsonObject> sentAttachments, String folderName) {
        JsonObject message = store(sent.deepCopy(), folderName, folderName.equals("Sent Items"), false);
        sentAttachments.forEach(a -> addAttachment(message.get("id").getAsString(), a.deepCopy()));
    }

    void update(String id, JsonObject changes) {
        JsonObject message = message(id);
        changes.entrySet().forEach(e -> message.add(e.getKey(), e.getValue()));
    }

    JsonObject move(String id, String destinationId) {
        folder(destinationId);
        message(id).addProperty("parentFolderId", destinationId);
        return message(id);
    }

    void delete(String id) {
        message(id);
        messages.remove(id);
        attachments.remove(id);
    }

    List<JsonObject> attachments(String messageId) {
        message(messageId);
        return attachments.getOrDefault(messageId, new ArrayList<>());
    }

    JsonObject addAttachment(String messageId, JsonObject attachment) {
        message(messageId).addProperty("hasAttachments", true);
        attachment.addProperty("@odata.type", "#microsoft.graph.fileAttachment");
        attachment.addProperty("id", UUID.randomUUID().toString());
        attachment.addProperty("size", Base64.getDecoder().decode(text(attachment, "contentBytes")).length);
        attachments.computeIfAbsent(messageId, k -> new ArrayList<>()).add(attachment);
        return attachment;
    }

    /**
     * The message as MIME (its {@code $value}): headers, the body and each attachment.
     */
    byte[] mime(String id) throws IOException {
        JsonObject message = message(id);
        try {
            MimeMessage mime = new MimeMessage(Session.getInstance(new Properties()));
            if (message.has("from")) {
                mime.setFrom(address(message.getAsJsonObject("from")));
            }
            for (JsonElement to : array(message, "toRecipients")) {
                mime.addRecipient(RecipientType.TO, address(to.getAsJsonObject()));
            }
            for (JsonElement cc : array(message, "ccRecipients")) {
                mime.addRecipient(RecipientType.CC, address(cc.getAsJsonObject()));
            }
            mime.setSubject(text(message, "subject"), "UTF-8");
            MimeMultipart multipart = new MimeMultipart();
            MimeBodyPart body = new MimeBodyPart();
            JsonObject content = message.has("body") ? message.getAsJsonObject("body") : new JsonObject();
            body.setText(Objects.toString(text(content, "content"), ""), "UTF-8", "html".equalsIgnoreCase(text(content, "contentType")) ? "html" : "plain");
            multipart.addBodyPart(body);
            for (JsonObject attachment : attachments(id)) {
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

    private JsonObject store(JsonObject message, String folderName, boolean read, boolean draft) {
        String now = OffsetDateTime.now(ZoneOffset.UTC).truncatedTo(ChronoUnit.SECONDS).toString();
        String id = UUID.randomUUID().toString();
        message.remove("@odata.type");
        message.addProperty("id", id);
        message.addProperty("internetMessageId", "<" + id + "@graph.standin>");
        message.addProperty("parentFolderId", topFolders().stream()
                .filter(f -> text(f, "displayName").equals(folderName)).findFirst().get().get("id").getAsString());
        message.addProperty("isRead", read);
        message.addProperty("isDraft", draft);
        message.addProperty("hasAttachments", false);
        message.addProperty("createdDateTime", now);
        message.addProperty("receivedDateTime", now);
        if (!message.has("importance")) {
            message.addProperty("importance", "normal");
        }
        messages.put(id, message);
        return message;
    }

    private JsonObject folder(String id) {
        JsonObject folder = folders.get(id);
        if (folder == null) {
            throw new NoSuchElementException("The folder " + id + " is not in the mailbox of " + address);
        }
        return folder;
    }

    static JsonArray array(JsonObject object, String name) {
        return object.has(name) && object.get(name).isJsonArray() ? object.getAsJsonArray(name) : new JsonArray();
    }

    static String text(JsonObject object, String name) {
        JsonElement value = object.get(name);
        return value == null || value.isJsonNull() ? null : value.getAsString();
    }

    private static InternetAddress address(JsonObject recipient) throws IOException {
        JsonObject email = recipient.getAsJsonObject("emailAddress");
        return new InternetAddress(text(email, "address"), text(email, "name"), "UTF-8");
    }
}
