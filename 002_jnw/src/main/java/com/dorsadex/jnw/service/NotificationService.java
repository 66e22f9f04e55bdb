/*
 * Contract for telling a sender that one of their documents has been processed.
 */
package com.dorsadex.jnw.service;

import com.dorsadex.jnw.model.ProcessedDocument;
import com.dorsadex.jnw.model.Sender;

public interface NotificationService {

    void notifySenderAboutProcessedDocument(Sender sender, ProcessedDocument processedDocument);
}
