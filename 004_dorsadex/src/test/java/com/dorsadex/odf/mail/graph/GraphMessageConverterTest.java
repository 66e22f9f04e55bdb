/*
 * Checks how GraphMessageConverter maps OdfEmailMessage and OdfEmailAttachment onto Graph SDK
 * Message and FileAttachment objects directly, with no server involved.
 */
package com.dorsadex.odf.mail.graph;

import com.dorsadex.odf.mail.OdfEmailAddress;
import com.dorsadex.odf.mail.OdfEmailAttachment;
import com.dorsadex.odf.mail.OdfEmailMessage;
import com.microsoft.graph.models.BodyType;
import com.microsoft.graph.models.FileAttachment;
import com.microsoft.graph.models.Message;

import java.util.List;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

class GraphMessageConverterTest {
    /**
     * Both conversions tested here work with a null constructor argument.
     */
    private final GraphMessageConverter converter = new GraphMessageConverter(null);

    @Test
    void htmlBodyWinsAndAttachmentsStayOut() {
        // Both text and HTML bodies and one attachment are given, to show which body is kept and
        // that the attachment is left out.
        Message message = converter.toNativeMessageWithoutAttachments(OdfEmailMessage.builder()
                .to(OdfEmailAddress.of("to@dorsadex.test", "To"))
                .replyTo(List.of(OdfEmailAddress.of("reply@dorsadex.test")))
                .text("text").html("<b>html</b>")
                .attachments(new OdfEmailAttachment("a.txt", new byte[1], "text/plain", false, null, null))
                .build());

        assertEquals(BodyType.HTML, message.body.contentType);
        assertEquals("<b>html</b>", message.body.content);
        assertEquals("To", message.toRecipients.get(0).emailAddress.name);
        assertEquals("reply@dorsadex.test", message.replyTo.get(0).emailAddress.address);
        // Giving no cc yields an empty list, while the unset from and subject stay null.
        assertTrue(message.ccRecipients.isEmpty());
        assertNull(message.from);
        assertNull(message.subject);
        assertNull(message.attachments);
    }

    @Test
    void attachmentIsAFileAttachmentWithItsContentId() {
        FileAttachment attachment = converter.toNativeAttachment(
                new OdfEmailAttachment("logo.png", new byte[] {7}, "image/png", true, "logo", null));

        // The Graph type tag is set on the attachment, along with the content id, content type and
        // inline flag.
        assertEquals("microsoft.graph.FileAttachment", attachment.oDataType);
        assertEquals("logo", attachment.contentId);
        assertEquals("image/png", attachment.contentType);
        assertTrue(attachment.isInline);
    }
}
