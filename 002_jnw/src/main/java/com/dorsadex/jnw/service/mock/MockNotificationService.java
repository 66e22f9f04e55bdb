/*
 * NotificationService that sends nothing and only writes a log line describing the notification,
 * using the logger taken from the injected EventLogger.
 */
package com.dorsadex.jnw.service.mock;

import com.dorsadex.jnw.model.ProcessedDocument;
import com.dorsadex.jnw.model.Sender;
import com.dorsadex.jnw.service.NotificationService;
import com.dorsadex.spa.jnative.worker.module.event.EventLogger;

import org.slf4j.Logger;
import org.springframework.stereotype.Service;

@Service
public class MockNotificationService implements NotificationService {

    private final Logger logger;

    public MockNotificationService(EventLogger workerLogger) {
        this.logger = workerLogger.getEventLogger();
    }

    @Override
    public void notifySenderAboutProcessedDocument(Sender sender,
        ProcessedDocument processedDocument) {
        // A null sender, or a processed document whose document is null, throws
        // NullPointerException while the message is built.
        logger.info(String.format(
            "A notification for %s has been sent to %s mailbox "
                + "informing them that \"%s\" document has been processed.",
            sender.getName(), sender.getEmail(), processedDocument.getDocument().getName()));
    }
}
