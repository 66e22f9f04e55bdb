/*
 * Translates mail messages between the library's Odf model and the Microsoft Graph SDK models, in
 * both directions. Outbound, toNativeMessageWithoutAttachments and toNativeAttachment build plain
 * SDK objects without any network traffic, and the caller uploads attachments separately. Inbound,
 * toOdfMessage copies header, date and body fields into an OdfEmailMessage builder. It then uses
 * the shared Graph client to fetch that user's file attachments and the raw MIME content, so each
 * converted message can cost up to two extra requests.
 */
package com.dorsadex.odf.mail.graph;

import com.microsoft.graph.http.BaseCollectionPage;
import com.microsoft.graph.models.BodyType;
import com.microsoft.graph.models.EmailAddress;
import com.microsoft.graph.models.FileAttachment;
import com.microsoft.graph.models.ItemBody;
import com.microsoft.graph.models.Message;
import com.microsoft.graph.models.Recipient;
import com.microsoft.graph.requests.AttachmentCollectionPage;
import com.microsoft.graph.requests.GraphServiceClient;
import com.dorsadex.odf.mail.OdfEmailAddress;
import com.dorsadex.odf.mail.OdfEmailAttachment;
import com.dorsadex.odf.mail.OdfEmailMessage;

import java.io.IOException;
import java.io.InputStream;
import java.time.OffsetDateTime;
import java.util.Collections;
import java.util.List;
import java.util.Objects;
import java.util.Optional;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import okhttp3.Request;

import org.apache.commons.io.IOUtils;

public class GraphMessageConverter {

    /**
     * Used only on the inbound path, to fetch attachments and MIME content; the outbound methods
     * never touch it.
     */
    private final GraphServiceClient<Request> client;

    GraphMessageConverter(GraphServiceClient<Request> client) {
        this.client = client;
    }

    /**
     * Attachments are left out because toNativeAttachment converts them one by one. The four
     * recipient lists are always set, possibly empty, while from, subject and body stay null when
     * the source has none.
     */
    public Message toNativeMessageWithoutAttachments(OdfEmailMessage odfMessage) {
        Message nativeMessage = new Message();
        odfMessage.getFrom().ifPresent(from -> {
            nativeMessage.from = toNativeEmailAddress(from);
        });
        nativeMessage.toRecipients = odfMessage.getTo().stream().map(this::toNativeEmailAddress)
                .collect(Collectors.toList());
        nativeMessage.ccRecipients = odfMessage.getCc().stream().map(this::toNativeEmailAddress)
                .collect(Collectors.toList());
        nativeMessage.bccRecipients = odfMessage.getBcc().stream().map(this::toNativeEmailAddress)
                .collect(Collectors.toList());
        nativeMessage.replyTo = odfMessage.getReplyTo().stream().map(this::toNativeEmailAddress)
                .collect(Collectors.toList());
        odfMessage.getSubject().ifPresent(subj -> {
            nativeMessage.subject = subj;
        });
        odfMessage.getText().ifPresent(text -> {
            nativeMessage.body = toBody(text, BodyType.TEXT);
        });
        // HTML is applied after text, so when a message has both, the HTML body replaces the plain
        // one and only one body is sent.
        odfMessage.getHtml().ifPresent(html -> {
            nativeMessage.body = toBody(html, BodyType.HTML);
        });
        return nativeMessage;
    }

    private Recipient toNativeEmailAddress(OdfEmailAddress odfEmailAddress) {
        Recipient recipient = new Recipient();
        recipient.emailAddress = new EmailAddress();
        recipient.emailAddress.name = odfEmailAddress.getPersonal();
        recipient.emailAddress.address = odfEmailAddress.getAddress();
        return recipient;
    }

    private ItemBody toBody(String content, BodyType contentType) {
        ItemBody itemBody = new ItemBody();
        itemBody.content = content;
        itemBody.contentType = contentType;
        return itemBody;
    }

    public FileAttachment toNativeAttachment(OdfEmailAttachment odfAttachment) {
        FileAttachment nativeAttachment = new FileAttachment();
        nativeAttachment.name = odfAttachment.getFileName();
        nativeAttachment.isInline = odfAttachment.isInline();
        nativeAttachment.contentId = odfAttachment.getContentId();
        nativeAttachment.contentType = odfAttachment.getMimeType();
        nativeAttachment.contentBytes = odfAttachment.getContent();
        // Graph needs this OData type tag to treat the posted attachment as a file attachment that
        // carries contentBytes, rather than as the abstract attachment type.
        nativeAttachment.oDataType = "microsoft.graph.FileAttachment";
        return nativeAttachment;
    }

    /**
     * userId names the mailbox owner for the follow-up attachment and MIME requests; nothing else
     * in the conversion reads it.
     */
    public OdfEmailMessage toOdfMessage(Message nativeMessage, String userId) {
        OdfEmailMessage.EmailMessageBuilder builder = OdfEmailMessage.builder();
        builder.id(nativeMessage.id);
        builder.internetMessageId(nativeMessage.internetMessageId);
        builder.subject(nativeMessage.subject);
        // toOdfEmailAddress yields null for a recipient without an emailAddress, and map turns
        // that into an empty Optional, so from is then left unset.
        Optional.ofNullable(nativeMessage.from).map(this::toOdfEmailAddress).ifPresent(builder::from);
        Optional.ofNullable(nativeMessage.toRecipients).map(this::toOdfEmailAddresses).ifPresent(builder::to);
        Optional.ofNullable(nativeMessage.ccRecipients).map(this::toOdfEmailAddresses).ifPresent(builder::cc);
        Optional.ofNullable(nativeMessage.replyTo).map(this::toOdfEmailAddresses).ifPresent(builder::replyTo);
        Optional.ofNullable(nativeMessage.importance).map(String::valueOf).ifPresent(builder::importance);
        Optional.ofNullable(nativeMessage.createdDateTime).map(OffsetDateTime::toZonedDateTime).ifPresent(builder::createdAt);
        Optional.ofNullable(nativeMessage.sentDateTime).map(OffsetDateTime::toZonedDateTime).ifPresent(builder::sentAt);
        Optional.ofNullable(nativeMessage.receivedDateTime).map(OffsetDateTime::toZonedDateTime).ifPresent(builder::receivedAt);
        // html is set only for an HTML body, while text below takes the body content of any type,
        // so an HTML message gets the same markup in both html and text.
        Optional.ofNullable(nativeMessage.body).filter(body -> body.contentType == BodyType.HTML)
                .map(body -> body.content)
                .ifPresent(builder::html);
        Optional.ofNullable(nativeMessage.body).map(body -> body.content).ifPresent(builder::text);
        builder.parentFolder(nativeMessage.parentFolderId);
        // Each file attachment is passed to builder.attachments one at a time, in the order Graph
        // returned them.
        readOdfAttachments(nativeMessage, userId).forEach(builder::attachments);
        readMimeContent(nativeMessage, userId).ifPresent(builder::emlFile);
        return builder.build();
    }

    /**
     * Returns only the page already loaded and does not follow further pages; a null page becomes
     * an empty list.
     */
    public <T> List<T> readPage(BaseCollectionPage<T, ?> page) {
        return page != null ? page.getCurrentPage() : Collections.emptyList();
    }

    private OdfEmailAddress toOdfEmailAddress(Recipient nativeAddress) {
        return nativeAddress.emailAddress != null
                ? OdfEmailAddress.of(nativeAddress.emailAddress.address, nativeAddress.emailAddress.name) : null;
    }

    /**
     * Recipients that lack an emailAddress are dropped rather than kept as null entries.
     */
    private List<OdfEmailAddress> toOdfEmailAddresses(List<Recipient> addressCollection) {
        return addressCollection.stream().map(this::toOdfEmailAddress).filter(Objects::nonNull)
                .collect(Collectors.toList());
    }

    /**
     * Queries Graph only when hasAttachments is TRUE (null counts as false) and the id is known.
     * Attachments that are not FileAttachment instances are filtered out, and only the first
     * result page is read.
     */
    private Stream<OdfEmailAttachment> readOdfAttachments(Message nativeMessage, String userId) {
        if (Boolean.TRUE.equals(nativeMessage.hasAttachments) && nativeMessage.id != null) {
            AttachmentCollectionPage page = client.users(userId).messages(nativeMessage.id).attachments()
                    .buildRequest().get();
            return readPage(page).stream()
                    .filter(FileAttachment.class::isInstance)
                    .map(FileAttachment.class::cast)
                    .map(this::toOdfAttachment);
        }
        return Stream.empty();
    }

    private OdfEmailAttachment toOdfAttachment(FileAttachment nativeAttachment) {
        // A null isInline from Graph becomes false, and the Graph attachment id is passed as the
        // last argument.
        return new OdfEmailAttachment(nativeAttachment.name, nativeAttachment.contentBytes, nativeAttachment.contentType,
                Boolean.TRUE.equals(nativeAttachment.isInline), nativeAttachment.contentId, nativeAttachment.id);
    }

    /**
     * Downloads the message's raw MIME stream for the user and buffers it fully in memory. A
     * missing id or a null stream gives an empty result, while an IOException thrown during
     * reading or closing is rethrown as GraphEmailClientException.
     */
    private Optional<byte[]> readMimeContent(Message nativeMessage, String userId) {
        if (nativeMessage.id != null) {
            try (InputStream inputStream = client.users(userId).messages(nativeMessage.id).content()
                    .buildRequest().get()) {
                if (inputStream != null) {
                    return Optional.of(IOUtils.toByteArray(inputStream));
                }
            } catch (IOException e) {
                throw new GraphEmailClientException("Unable to read message MIME content", e);
            }
        }
        return Optional.empty();
    }
}
