package com.dorsadex.standin.ews;

import jakarta.activation.DataHandler;
import jakarta.mail.Message.RecipientType;
import jakarta.mail.Session;
import jakarta.mail.internet.InternetAddress;
import jakarta.mail.internet.MimeBodyPart;
import jakarta.mail.internet.MimeMessage;
import jakarta.mail.internet.MimeMultipart;
import jakarta.mail.util.ByteArrayDataSource;

import java.io.ByteArrayOutputStream;
import java.time.Instant;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.NoSuchElementException;
import java.util.Optional;
import java.util.Properties;
import java.util.UUID;
import java.util.stream.Collectors;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Stand-in: one Exchange mailbox in memory. Folders and messages are kept as the EWS type elements
 * ({@code t:Folder}, {@code t:Message}) that the requests carry and the responses return; file
 * attachments are kept apart, with their content.
 */
final class EwsMailbox {
    static final String TYPES = "http://schemas.microsoft.com/exchange/services/2006/types";

    final String address;
    private final Document document;
    private final Map<String, Element> folders = new LinkedHashMap<>();
    private final Map<String, Element> messages = new LinkedHashMap<>();
    private final Map<String, Attachment> attachments = new LinkedHashMap<>();

    EwsMailbox(String address) throws Exception {
        this.address = address;
        document = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
        // Well-known folders go by their distinguished ids.
        addFolder("msgfolderroot", null, "Top of Information Store");
        String[][] wellKnown = {{"inbox", "Inbox"}, {"drafts", "Drafts"}, {"sentitems", "Sent Items"},
                {"deleteditems", "Deleted Items"}};
        for (String[] folder : wellKnown) {
            // Each well-known folder keeps its distinguished name (inbox, drafts, sentitems,
            // deleteditems) as the Id of its FolderId in this stub, while a real EWS server gives
            // folders opaque generated ids and takes the distinguished names only through
            // DistinguishedFolderId.
            addFolder(folder[0], "msgfolderroot", folder[1]);
        }
    }

    static final class Attachment {
        final String id = UUID.randomUUID().toString();
        final String messageId;
        final Element element;
        final byte[] content;

        Attachment(String messageId, Element element, byte[] content) {
            this.messageId = messageId;
            this.element = element;
            this.content = content;
        }
    }

    Element addFolder(String id, String parentId, String displayName) {
        Element folder = document.createElementNS(TYPES, "t:Folder");
        set(folder, "FolderId", null).setAttribute("Id", id);
        if (parentId != null) {
            set(folder, "ParentFolderId", null).setAttribute("Id", parentId);
        }
        set(folder, "DisplayName", displayName);
        folders.put(id, folder);
        return folder;
    }

    Element folder(String id) {
        return Optional.ofNullable(folders.get(id)).orElseThrow(() -> new NoSuchElementException("No folder " + id));
    }

    List<Element> childFolders(String parentId) {
        folder(parentId);
        return folders.values().stream().filter(f -> parentId.equals(folderOf(f))).collect(Collectors.toList());
    }

    Element message(String id) {
        return Optional.ofNullable(messages.get(id)).orElseThrow(() -> new NoSuchElementException("No item " + id));
    }

    List<Element> messages(String folderId) {
        folder(folderId);
        return messages.values().stream().filter(m -> folderId.equals(folderOf(m))).collect(Collectors.toList());
    }

    /**
     * Stores a copy of a message element in the folder, with a new id and the properties the server
     * sets; missing ones get their defaults.
     */
    Element addMessage(Element source, String folderId) {
        folder(folderId);
        Element message = (Element) document.importNode(source, true);
        // The new ItemId is a plain random UUID with only an Id attribute in this stub, unlike a
        // real EWS server, whose item ids are opaque strings that come with a ChangeKey attribute.
        String id = UUID.randomUUID().toString();
        set(message, "ItemId", null).setAttribute("Id", id);
        move(message, folderId);
        String now = Instant.now().truncatedTo(ChronoUnit.SECONDS).toString();
        for (String date : new String[] {"DateTimeCreated", "DateTimeSent", "DateTimeReceived"}) {
            set(message, date, now);
        }
        setIfAbsent(message, "Importance", "Normal");
        setIfAbsent(message, "IsRead", "true");
        setIfAbsent(message, "InternetMessageId", "<" + id + "@ews.standin>");
        if (first(message, "From") == null) {
            Element mailbox = document.createElementNS(TYPES, "t:Mailbox");
            mailbox.appendChild(text("EmailAddress", address));
            set(message, "From", null).appendChild(mailbox);
        }
        messages.put(id, message);
        return message;
    }

    /**
     * Moving only rewrites ParentFolderId, so the message keeps its ItemId in this stub, whereas a
     * real EWS MoveItem gives the moved item a new id.
     */
    void move(Element message, String folderId) {
        folder(folderId);
        set(message, "ParentFolderId", null).setAttribute("Id", folderId);
    }

    void remove(String messageId) {
        messages.remove(messageId);
        attachments.values().removeIf(attachment -> attachment.messageId.equals(messageId));
    }

    Attachment addAttachment(String messageId, Element source, byte[] content) {
        Attachment attachment = new Attachment(messageId, (Element) document.importNode(source, true), content);
        attachments.put(attachment.id, attachment);
        return attachment;
    }

    Attachment attachment(String id) {
        return Optional.ofNullable(attachments.get(id)).orElseThrow(() -> new NoSuchElementException("No attachment " + id));
    }

    List<Attachment> attachments(String messageId) {
        return attachments.values().stream().filter(a -> a.messageId.equals(messageId)).collect(Collectors.toList());
    }

    /**
     * The message as RFC 822 MIME, as Exchange gives it in MimeContent.
     */
    byte[] mime(Element message) throws Exception {
        MimeMessage mime = new MimeMessage(Session.getInstance(new Properties()));
        mime.setSubject(text(message, "Subject"), "UTF-8");
        mime.setFrom(new InternetAddress(addresses(message, "From").get(0)));
        for (String recipients : new String[] {"ToRecipients", "CcRecipients"}) {
            for (String recipient : addresses(message, recipients)) {
                mime.addRecipient("ToRecipients".equals(recipients) ? RecipientType.TO : RecipientType.CC,
                        new InternetAddress(recipient));
            }
        }
        Element body = first(message, "Body");
        MimeBodyPart text = new MimeBodyPart();
        String bodyText = body == null ? "" : body.getTextContent();
        text.setContent(bodyText, "HTML".equalsIgnoreCase(body == null ? "" : body.getAttribute("BodyType"))
                ? "text/html; charset=UTF-8" : "text/plain; charset=UTF-8");
        MimeMultipart multipart = new MimeMultipart(text);
        for (Attachment attachment : attachments(id(message))) {
            MimeBodyPart part = new MimeBodyPart();
            String contentType = Optional.ofNullable(text(attachment.element, "ContentType")).orElse("application/octet-stream");
            part.setDataHandler(new DataHandler(new ByteArrayDataSource(attachment.content, contentType)));
            part.setFileName(text(attachment.element, "Name"));
            multipart.addBodyPart(part);
        }
        mime.setContent(multipart);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        mime.writeTo(out);
        return out.toByteArray();
    }

    static List<String> addresses(Element message, String recipients) {
        Element list = first(message, recipients);
        List<String> addresses = new ArrayList<>();
        if (list != null) {
            NodeList found = list.getElementsByTagNameNS(TYPES, "EmailAddress");
            for (int i = 0; i < found.getLength(); i++) {
                addresses.add(found.item(i).getTextContent());
            }
        }
        return addresses;
    }

    static String id(Element element) {
        return first(element, element.getLocalName().equals("Folder") ? "FolderId" : "ItemId").getAttribute("Id");
    }

    static String folderOf(Element element) {
        Element parent = first(element, "ParentFolderId");
        return parent == null ? null : parent.getAttribute("Id");
    }

    /**
     * The first child element of that name, or null.
     */
    static Element first(Element element, String localName) {
        for (Node child = element.getFirstChild(); child != null; child = child.getNextSibling()) {
            if (child instanceof Element && localName.equals(child.getLocalName())) {
                return (Element) child;
            }
        }
        return null;
    }

    static String text(Element element, String localName) {
        Element child = first(element, localName);
        return child == null ? null : child.getTextContent();
    }

    /**
     * Replaces the child of that name with a new one, holding the text unless it is null.
     */
    Element set(Element element, String localName, String text) {
        Element old = first(element, localName);
        Element child = text == null ? document.createElementNS(TYPES, "t:" + localName) : text(localName, text);
        if (old == null) {
            element.appendChild(child);
        } else {
            element.replaceChild(child, old);
        }
        return child;
    }

    void set(Element element, Element child) {
        Element imported = (Element) document.importNode(child, true);
        Element old = first(element, child.getLocalName());
        if (old == null) {
            element.appendChild(imported);
        } else {
            element.replaceChild(imported, old);
        }
    }

    private void setIfAbsent(Element element, String localName, String text) {
        if (first(element, localName) == null) {
            set(element, localName, text);
        }
    }

    Element text(String localName, String text) {
        Element element = document.createElementNS(TYPES, "t:" + localName);
        element.setTextContent(text);
        return element;
    }
}
