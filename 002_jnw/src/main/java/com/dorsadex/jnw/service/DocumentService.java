/*
 * Contract for turning one incoming document into its processed result, called once per document.
 */
package com.dorsadex.jnw.service;

import com.dorsadex.jnw.model.Document;
import com.dorsadex.jnw.model.ProcessedDocument;

public interface DocumentService {

    ProcessedDocument processDocument(Document document);
}
