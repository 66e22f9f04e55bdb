/*
 * DocumentService that does no real work: each document is wrapped unchanged in a new
 * ProcessedDocument flagged as updated and valid.
 */
package com.dorsadex.jnw.service.mock;

import com.dorsadex.jnw.model.Document;
import com.dorsadex.jnw.model.ProcessedDocument;
import com.dorsadex.jnw.service.DocumentService;

import org.springframework.stereotype.Service;

@Service
public class MockDocumentService implements DocumentService {

    @Override
    public ProcessedDocument processDocument(Document document) {
        ProcessedDocument processedDocument = new ProcessedDocument();
        processedDocument.setDocument(document);
        // Both flags are set to true regardless of what the document contains.
        processedDocument.setUpdated(true);
        processedDocument.setValid(true);
        return processedDocument;
    }
}
