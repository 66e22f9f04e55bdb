/*
 * Tests MessageToTransactionConverter against S3 through an engine run. A message becomes a
 * transaction whose first document is the message itself, followed by its attachments and then its
 * inline files, each uploaded under the given folder. A second test gives an attachment that is
 * only a URL location and checks that its bytes are uploaded and its stream is closed.
 */
package com.dorsadex.odf.service.mail.util;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.dorsadex.odf.api.domain.Document;
import com.dorsadex.odf.api.domain.Transaction;
import com.dorsadex.odf.service.mail.entity.EmailAddress;
import com.dorsadex.odf.service.mail.entity.EmailAttachment;
import com.dorsadex.odf.service.mail.entity.EmailMessage;
import com.dorsadex.odf.service.mail.entity.SavedEmailAttachment;
import com.dorsadex.rpa.core.EngineRun;
import com.dorsadex.rpa.core.plugin.DorsaTixNodeExecutor;
import com.dorsadex.rpa.core.plugin.PluginAdapterFactory;
import com.dorsadex.rpa.core.storage.S3Manager;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

import org.junit.jupiter.api.Test;

class MessageToTransactionConverterTest {

    @Test
    void convertsAMessageIntoItsBodyThenAttachmentsThenInlineFiles() {
        DorsaTixNodeExecutor run = EngineRun.withS3("mail");
        // The S3Manager uses bucket mail, the same name given to withS3.
        S3Manager s3 = new S3Manager(run.getLog(), "mail", run.getSys(), new PluginAdapterFactory(run));
        EmailMessage message = new EmailMessage();
        message.setFrom(new EmailAddress("ap@acme.test"));
        // Two recipients check how the to attribute is joined; cc is left empty.
        message.setTo(List.of(new EmailAddress("bot@dorsadex.test"), new EmailAddress("ops@dorsadex.test")));
        message.setSubject("Invoice INV-7");
        message.setText("see the attached invoice");
        // The upper-case extension probes how the stored link's extension is written.
        message.getAttachments().add(new EmailAttachment("INV-7.PDF", new byte[] {1, 2, 3}, "application/pdf"));
        message.getInlineFiles().add(new EmailAttachment("logo.png", new byte[] {4}, "image/png"));

        Transaction transaction = new MessageToTransactionConverter(s3, "inbox").convert(message);

        List<Document> docs = transaction.getDocs();
        // The order is fixed: the body document, then attachments, then inline files.
        assertEquals(List.of("Message", "Attachment", "Inline Attachment"), docs.stream().map(Document::getType).toList());
        Document root = docs.get(0);
        assertEquals("Invoice INV-7", root.getName());
        // Recipients are joined by commas without spaces, and an empty cc list gives an empty
        // string.
        assertEquals(Map.of("from", "ap@acme.test", "to", "bot@dorsadex.test,ops@dorsadex.test", "cc", "",
                "subject", "Invoice INV-7"), root.getAttributes());
        // The body link lies under bucket mail and folder inbox, named by a 36-character UUID
        // ending in .html even for a text-only body, which is what it holds.
        assertTrue(root.getTextLink().matches(".*/mail/inbox/[-0-9a-f]{36}\\.html"), root.getTextLink());
        assertEquals("see the attached invoice", new String(s3.getContent(root.getTextLink()), StandardCharsets.UTF_8));
        assertEquals("INV-7.PDF", docs.get(1).getName());
        // The stored attachment's link ends in lower-case .pdf although its name ends in .PDF.
        assertTrue(docs.get(1).getOriginalDocumentLink().endsWith(".pdf"));
        assertArrayEquals(new byte[] {1, 2, 3}, s3.getContent(docs.get(1).getOriginalDocumentLink()));
        assertArrayEquals(new byte[] {4}, s3.getContent(docs.get(2).getOriginalDocumentLink()));
    }

    @Test
    void aSavedAttachmentIsUploadedFromItsLocationWhichIsClosedAfterwards() throws Exception {
        DorsaTixNodeExecutor run = EngineRun.withS3("saved");
        S3Manager s3 = new S3Manager(run.getLog(), "saved", run.getSys(), new PluginAdapterFactory(run));
        AtomicBoolean closed = new AtomicBoolean();
        // Passing a handler lets URL accept the made-up saved protocol without registering a
        // handler factory; its stream records when it is closed.
        URL location = new URL(null, "saved:INV-8.PDF", new URLStreamHandler() {
            @Override
            protected URLConnection openConnection(URL url) {
                return new URLConnection(url) {
                    @Override
                    public void connect() {
                    }

                    @Override
                    public InputStream getInputStream() {
                        // Serves the single byte 5 and sets closed when the reader closes it.
                        return new ByteArrayInputStream(new byte[] {5}) {
                            @Override
                            public void close() {
                                closed.set(true);
                            }
                        };
                    }
                };
            }
        });
        EmailMessage message = new EmailMessage();
        message.setText("see the saved invoice");
        // The attachment is given only by name, type and location.
        message.getAttachments().add(new SavedEmailAttachment("INV-8.PDF", "application/pdf", location));

        Transaction transaction = new MessageToTransactionConverter(s3, "inbox").convert(message);

        // Document 1 is the attachment, after the message's own document.
        assertArrayEquals(new byte[] {5}, s3.getContent(transaction.getDocs().get(1).getOriginalDocumentLink()));
        // The converter must close the location's stream once it has read it.
        assertTrue(closed.get());
    }
}
