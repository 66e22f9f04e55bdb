/*
 * EmailService that returns fixed data: one email from a test sender carrying two documents, a
 * text file and a PDF, whose fields createDocument derives from each name and type.
 */
package com.dorsadex.jnw.service.mock;

import com.dorsadex.jnw.model.Document;
import com.dorsadex.jnw.model.Documents;
import com.dorsadex.jnw.model.Sender;
import com.dorsadex.jnw.model.output.Email;
import com.dorsadex.jnw.service.EmailService;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.springframework.stereotype.Service;

@Service
public class MockEmailService implements EmailService {

    @Override
    public List<Email> readEmails() {
        Sender sender = new Sender()
            .email("test_sender@example.com")
            .name("Test Sender");
        Document firstDocument = createDocument("first-document", "txt");
        Document secondDocument = createDocument("second-document", "pdf");
        // The returned list is immutable and holds exactly one Email, and the documents list from
        // Arrays.asList is fixed-size.
        return Collections.singletonList(
            new Email(sender,
                new Documents().documents(Arrays.asList(firstDocument, secondDocument))));
    }

    /**
     * For ("second-document", "pdf") this gives content "pdf_content", folder "test-folder" and
     * link test-folder/second-document.
     */
    private Document createDocument(String name, String type) {
        return new Document()
            .name(name)
            .content(String.format("%s_content", type))
            .type(type)
            .s3Folder("test-folder")
            .s3Link(buildUriLink(name));
    }

    private URI buildUriLink(String name) {
        try {
            return new URI(String.format("test-folder/%s", name));
        } catch (URISyntaxException e) {
            // Rethrown unchecked so readEmails needs no throws clause; the two fixed names parse,
            // but a name containing a space would end up here.
            throw new IllegalArgumentException(
                String.format("Unable to create a URI link for %s document.", name), e);
        }
    }
}
