/*
 * Holds the logic behind two worker tasks: documentProvider fetches emails from the EmailService,
 * and processDocuments runs each document of one batch through the DocumentService. The
 * DocumentProvider and DocumentProcessor task processors, matching the className values, unwrap
 * task input, call these methods and turn the results into output rows.
 */
package com.dorsadex.jnw.task;

import com.dorsadex.jnw.model.Documents;
import com.dorsadex.jnw.model.ProcessedDocument;
import com.dorsadex.jnw.model.output.Email;
import com.dorsadex.jnw.service.DocumentService;
import com.dorsadex.jnw.service.EmailService;
import com.dorsadex.jnw.toolkit.annotation.AutoContract;
import com.dorsadex.jnw.toolkit.annotation.AutoTaskProcessor;

import java.util.List;
import java.util.stream.Collectors;

import org.springframework.stereotype.Component;

@Component
public class DocumentProcessingTasks {

    private final DocumentService documentService;
    private final EmailService emailService;

    public DocumentProcessingTasks(EmailService emailService, DocumentService documentService) {
        this.emailService = emailService;
        this.documentService = documentService;
    }

    @AutoContract
    @AutoTaskProcessor(className = "DocumentProvider")
    public List<Email> documentProvider() {
        return emailService.readEmails();
    }

    @AutoContract
    @AutoTaskProcessor(className = "DocumentProcessor")
    public List<ProcessedDocument> processDocuments(Documents documents) {
        // Results keep the input order, one per document, and an empty batch gives an empty list.
        return documents.getDocuments().stream()
            .map(documentService::processDocument)
            .collect(Collectors.toList());
    }
}
