/*
 * Answers Exchange Web Services SOAP calls one request at a time. Each call's Basic user name
 * picks an in-memory EwsMailbox, the operation is the first element in the SOAP Body, and every
 * per-item result is joined into a single response envelope.
 */
package com.dorsadex.standin.ews;

import static com.dorsadex.standin.ews.EwsMailbox.first;
import static com.dorsadex.standin.ews.EwsMailbox.id;
import static com.dorsadex.standin.ews.EwsMailbox.text;

import com.dorsadex.standin.StandInServer;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.StringWriter;
import java.nio.charset.StandardCharsets;
import java.time.Instant;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.NoSuchElementException;
import java.util.UUID;
import java.util.stream.Collectors;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Stand-in: Exchange Web Services, the SOAP operations that ews-java-api sends for the mail client:
 * FindFolder, CreateFolder, FindItem, GetItem, GetAttachment, UpdateItem, MoveItem, DeleteItem,
 * CreateItem, CreateAttachment and SendItem, at {@code /EWS/Exchange.asmx}. A user signs in with
 * Basic authentication; the user name is the address of the mailbox, kept in memory and made on
 * first use, and any password is taken. A sent message reaches the Inbox of each recipient here.
 */
public class EwsStandIn extends StandInServer {
    private static final String SOAP = "http://schemas.xmlsoap.org/soap/envelope/";

    private final Map<String, EwsMailbox> mailboxes = new HashMap<>();

    @Override
    protected void routes(HttpServer server) {
        server.createContext("/EWS/Exchange.asmx", safe(exchange -> {
            try {
                handle(exchange);
            } catch (IOException e) {
                throw e;
            } catch (Exception e) {
                throw new IOException(e);
            }
        }));
    }

    private EwsMailbox mailbox(String address) throws Exception {
        String key = address.toLowerCase(Locale.ROOT);
        if (!mailboxes.containsKey(key)) {
            mailboxes.put(key, new EwsMailbox(address));
        }
        return mailboxes.get(key);
    }

    private synchronized void handle(HttpExchange exchange) throws Exception {
        String authorization = exchange.getRequestHeaders().getFirst("Authorization");
        if (authorization == null || !authorization.startsWith("Basic ")) {
            exchange.getResponseHeaders().set("WWW-Authenticate", "Basic realm=\"EWS\"");
            respond(exchange, 401, "text/plain", "Sign in with Basic authentication");
            return;
        }
        String user = new String(Base64.getDecoder().decode(authorization.substring(6)), StandardCharsets.UTF_8).split(":")[0];
        Element body = first(DocumentBuilderFactory.newDefaultNSInstance().newDocumentBuilder()
                .parse(exchange.getRequestBody()).getDocumentElement(), "Body");
        Element request = children(body).get(0);
        String operation = request.getLocalName();
        List<String> messages = new ArrayList<>();
        try {
            operation(mailbox(user), operation, request, messages);
        } catch (NoSuchElementException e) {
            messages.add("<m:" + operation + "ResponseMessage ResponseClass=\"Error\"><m:MessageText>" + e.getMessage()
                    + "</m:MessageText><m:ResponseCode>ErrorItemNotFound</m:ResponseCode>"
                    + "<m:DescriptiveLinkKey>0</m:DescriptiveLinkKey></m:" + operation + "ResponseMessage>");
        }
        // Every reply carries this fixed server version header, whereas a real Exchange server
        // reports its own version.
        respond(exchange, 200, "text/xml; charset=utf-8", "<?xml version=\"1.0\" encoding=\"utf-8\"?>"
                + "<s:Envelope xmlns:s=\"" + SOAP + "\"><s:Header><h:ServerVersionInfo MajorVersion=\"14\""
                + " MinorVersion=\"2\" MajorBuildNumber=\"0\" MinorBuildNumber=\"0\" Version=\"Exchange2010_SP2\""
                + " xmlns:h=\"" + EwsMailbox.TYPES + "\"/></s:Header><s:Body"
                + " xmlns:m=\"http://schemas.microsoft.com/exchange/services/2006/messages\" xmlns:t=\"" + EwsMailbox.TYPES
                + "\"><m:" + operation + "Response><m:ResponseMessages>" + String.join("", messages)
                + "</m:ResponseMessages></m:" + operation + "Response></s:Body></s:Envelope>");
    }

    private void operation(EwsMailbox mailbox, String operation, Element request, List<String> messages)
            throws Exception {
        switch (operation) {
            case "FindFolder":
            case "FindItem": {
                boolean folders = "FindFolder".equals(operation);
                String parentId = children(first(request, "ParentFolderIds")).get(0).getAttribute("Id");
                Element restriction = first(request, "Restriction");
                Element view = first(request, folders ? "IndexedPageFolderView" : "IndexedPageItemView");
                // Only the view's MaxEntriesReturned is applied. The Offset of an indexed page
                // view and Deep traversal are not honoured, and TotalItemsInView counts only the
                // entries returned. Exchange pages from the offset and counts all matches.
                List<Element> found = (folders ? mailbox.childFolders(parentId) : mailbox.messages(parentId)).stream()
                        .filter(element -> restriction == null || matches(children(restriction).get(0), element))
                        .limit(view == null ? Long.MAX_VALUE : Long.parseLong(view.getAttribute("MaxEntriesReturned")))
                        .collect(Collectors.toList());
                StringBuilder items = new StringBuilder();
                for (Element element : found) {
                    // Found messages carry only their ItemId and Subject whatever the requested
                    // item shape, while Exchange returns the properties that the shape asks for.
                    items.append(folders ? xml(element) : "<t:Message>" + xml(first(element, "ItemId"))
                            + xml(first(element, "Subject")) + "</t:Message>");
                }
                String list = folders ? "Folders" : "Items";
                messages.add(success(operation, "<m:RootFolder TotalItemsInView=\"" + found.size()
                        + "\" IncludesLastItemInRange=\"true\"><t:" + list + ">" + items + "</t:" + list + "></m:RootFolder>"));
                break;
            }
            case "CreateFolder": {
                String parentId = children(first(request, "ParentFolderId")).get(0).getAttribute("Id");
                StringBuilder created = new StringBuilder();
                for (Element folder : descendants(request, "Folder")) {
                    created.append(xml(mailbox.addFolder(UUID.randomUUID().toString(), parentId,
                            text(folder, "DisplayName"))));
                }
                messages.add(success(operation, "<m:Folders>" + created + "</m:Folders>"));
                break;
            }
            case "GetItem": {
                Element shape = first(request, "ItemShape");
                boolean asText = "Text".equals(text(shape, "BodyType"));
                // The requested shape is used only to turn an HTML body into text and to add
                // MimeContent. Every stored property is returned whatever the BaseShape, unlike
                // Exchange.
                boolean mime = xml(shape).contains("item:MimeContent");
                for (Element id : descendants(first(request, "ItemIds"), "ItemId")) {
                    Element message = (Element) mailbox.message(id.getAttribute("Id")).cloneNode(true);
                    Element body = first(message, "Body");
                    if (asText && body != null && "HTML".equalsIgnoreCase(body.getAttribute("BodyType"))) {
                        // Text conversion here just strips tags, so entities and layout stay as
                        // they were. Exchange renders the HTML into text.
                        body.setTextContent(body.getTextContent().replaceAll("<[^>]*>", ""));
                        body.setAttribute("BodyType", "Text");
                    }
                    List<EwsMailbox.Attachment> attachments = mailbox.attachments(id(message));
                    Element list = mailbox.set(message, "Attachments", null);
                    attachments.forEach(attachment -> list.appendChild(attachment.element.cloneNode(true)));
                    mailbox.set(message, "HasAttachments", String.valueOf(!attachments.isEmpty()));
                    if (mime) {
                        mailbox.set(message, "MimeContent", Base64.getEncoder().encodeToString(mailbox.mime(message)))
                                .setAttribute("CharacterSet", "UTF-8");
                    }
                    messages.add(success(operation, "<m:Items>" + xml(message) + "</m:Items>"));
                }
                break;
            }
            case "GetAttachment":
                for (Element id : descendants(request, "AttachmentId")) {
                    EwsMailbox.Attachment attachment = mailbox.attachment(id.getAttribute("Id"));
                    Element element = (Element) attachment.element.cloneNode(true);
                    element.appendChild(mailbox.text("Content", Base64.getEncoder().encodeToString(attachment.content)));
                    messages.add(success(operation, "<m:Attachments>" + xml(element) + "</m:Attachments>"));
                }
                break;
            case "UpdateItem":
                for (Element change : descendants(request, "ItemChange")) {
                    Element message = mailbox.message(first(change, "ItemId").getAttribute("Id"));
                    for (Element update : children(first(change, "Updates"))) {
                        Element field = children(update).get(1);
                        String name = first(update, "FieldURI").getAttribute("FieldURI").replaceAll(".*:", "");
                        if ("DeleteItemField".equals(update.getLocalName())) {
                            message.removeChild(first(message, name));
                        } else {
                            mailbox.set(message, first(field, name));
                        }
                    }
                    // Change keys and ConflictResolution are not checked: every update is applied
                    // and reported with no conflicts.
                    messages.add(success(operation, "<m:Items>" + itemId(message) + "</m:Items>"
                            + "<m:ConflictResults><t:Count>0</t:Count></m:ConflictResults>"));
                }
                break;
            case "MoveItem": {
                String folderId = children(first(request, "ToFolderId")).get(0).getAttribute("Id");
                for (Element id : descendants(first(request, "ItemIds"), "ItemId")) {
                    Element message = mailbox.message(id.getAttribute("Id"));
                    mailbox.move(message, folderId);
                    messages.add(success(operation, "<m:Items>" + itemId(message) + "</m:Items>"));
                }
                break;
            }
            case "DeleteItem":
                for (Element id : descendants(first(request, "ItemIds"), "ItemId")) {
                    Element message = mailbox.message(id.getAttribute("Id"));
                    // SoftDelete is handled like HardDelete and removes the item outright.
                    if ("MoveToDeletedItems".equals(request.getAttribute("DeleteType"))) {
                        mailbox.move(message, "deleteditems");
                    } else {
                        mailbox.remove(id.getAttribute("Id"));
                    }
                    messages.add(success(operation, ""));
                }
                break;
            case "CreateItem": {
                String disposition = request.getAttribute("MessageDisposition");
                Element saveTo = first(request, "SavedItemFolderId");
                String folderId = saveTo != null ? children(saveTo).get(0).getAttribute("Id")
                        : "SaveOnly".equals(disposition) ? "drafts" : "sentitems";
                for (Element source : children(first(request, "Items"))) {
                    Element message = mailbox.addMessage(source, folderId);
                    if ("SaveOnly".equals(disposition)) {
                        messages.add(success(operation, "<m:Items>" + itemId(message) + "</m:Items>"));
                    } else {
                        send(mailbox, message, !"SendOnly".equals(disposition), folderId);
                        messages.add(success(operation, "<m:Items/>"));
                    }
                }
                break;
            }
            case "CreateAttachment": {
                String messageId = first(request, "ParentItemId").getAttribute("Id");
                mailbox.message(messageId);
                for (Element source : children(first(request, "Attachments"))) {
                    byte[] content = Base64.getDecoder().decode(text(source, "Content").trim());
                    EwsMailbox.Attachment attachment = mailbox.addAttachment(messageId, source, content);
                    attachment.element.removeChild(first(attachment.element, "Content"));
                    mailbox.set(attachment.element, "AttachmentId", null).setAttribute("Id", attachment.id);
                    messages.add(success(operation, "<m:Attachments><t:" + source.getLocalName()
                            + "><t:AttachmentId Id=\"" + attachment.id + "\" RootItemId=\"" + messageId
                            + "\" RootItemChangeKey=\"0\"/></t:" + source.getLocalName() + "></m:Attachments>"));
                }
                break;
            }
            case "SendItem": {
                Element saveTo = first(request, "SavedItemFolderId");
                String folderId = saveTo == null ? "sentitems" : children(saveTo).get(0).getAttribute("Id");
                for (Element id : descendants(first(request, "ItemIds"), "ItemId")) {
                    send(mailbox, mailbox.message(id.getAttribute("Id")),
                            "true".equals(request.getAttribute("SaveItemToFolder")), folderId);
                    messages.add(success(operation, ""));
                }
                break;
            }
            default:
                throw new UnsupportedOperationException("EWS operation " + operation);
        }
    }

    /**
     * Delivers a copy, with its attachments, to the Inbox of each recipient, then keeps the sender's
     * message in the given folder or drops it.
     */
    private void send(EwsMailbox sender, Element message, boolean keep, String folderId) throws Exception {
        String messageId = id(message);
        // An address listed more than once, for example in both To and Cc, gets one Inbox copy per
        // listing here. Exchange delivers a single copy.
        for (String recipients : new String[] {"ToRecipients", "CcRecipients", "BccRecipients"}) {
            for (String address : EwsMailbox.addresses(message, recipients)) {
                EwsMailbox recipient = mailbox(address);
                Element copy = (Element) message.cloneNode(true);
                Element bcc = first(copy, "BccRecipients");
                if (bcc != null) {
                    copy.removeChild(bcc);
                }
                Element received = recipient.addMessage(copy, "inbox");
                recipient.set(received, "IsRead", "false");
                for (EwsMailbox.Attachment attachment : sender.attachments(messageId)) {
                    EwsMailbox.Attachment delivered = recipient.addAttachment(id(received), attachment.element,
                            attachment.content);
                    recipient.set(delivered.element, "AttachmentId", null).setAttribute("Id", delivered.id);
                }
            }
        }
        if (keep) {
            sender.move(message, folderId);
            sender.set(message, "DateTimeSent", Instant.now().truncatedTo(ChronoUnit.SECONDS).toString());
        } else {
            sender.remove(messageId);
        }
    }

    /**
     * Evaluates a search restriction (And, Or, Not, IsEqualTo, IsNotEqualTo, Contains) on the property
     * elements of a folder or message.
     */
    private static boolean matches(Element restriction, Element element) {
        List<Element> operands = children(restriction);
        switch (restriction.getLocalName()) {
            case "And":
                return operands.stream().allMatch(operand -> matches(operand, element));
            case "Or":
                return operands.stream().anyMatch(operand -> matches(operand, element));
            case "Not":
                return !matches(operands.get(0), element);
            default:
                String field = first(restriction, "FieldURI").getAttribute("FieldURI").replaceAll(".*:", "");
                String value = String.valueOf(text(element, field));
                String constant = descendants(restriction, "Constant").get(0).getAttribute("Value");
                switch (restriction.getLocalName()) {
                    case "IsEqualTo":
                        return value.equals(constant);
                    case "IsNotEqualTo":
                        return !value.equals(constant);
                    // ContainmentMode and ContainmentComparison are ignored, so Contains is always
                    // a case-insensitive substring test. Exchange applies the requested mode and
                    // comparison.
                    case "Contains":
                        return value.toLowerCase(Locale.ROOT).contains(constant.toLowerCase(Locale.ROOT));
                    default:
                        // Other restrictions, such as Exists or IsGreaterThan, end the request
                        // with an exception, while EWS evaluates them.
                        throw new UnsupportedOperationException("EWS restriction " + restriction.getLocalName());
                }
        }
    }

    private static String success(String operation, String content) {
        return "<m:" + operation + "ResponseMessage ResponseClass=\"Success\"><m:ResponseCode>NoError</m:ResponseCode>"
                + content + "</m:" + operation + "ResponseMessage>";
    }

    private static String itemId(Element message) throws Exception {
        return "<t:Message>" + xml(first(message, "ItemId")) + "</t:Message>";
    }

    private static List<Element> children(Element element) {
        List<Element> children = new ArrayList<>();
        for (Node child = element.getFirstChild(); child != null; child = child.getNextSibling()) {
            if (child instanceof Element) {
                children.add((Element) child);
            }
        }
        return children;
    }

    private static List<Element> descendants(Element element, String localName) {
        NodeList found = element.getElementsByTagNameNS("*", localName);
        List<Element> descendants = new ArrayList<>();
        for (int i = 0; i < found.getLength(); i++) {
            descendants.add((Element) found.item(i));
        }
        return descendants;
    }

    private static String xml(Node node) throws Exception {
        Transformer transformer = TransformerFactory.newInstance().newTransformer();
        transformer.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "yes");
        StringWriter out = new StringWriter();
        transformer.transform(new DOMSource(node), new StreamResult(out));
        return out.toString();
    }
}
