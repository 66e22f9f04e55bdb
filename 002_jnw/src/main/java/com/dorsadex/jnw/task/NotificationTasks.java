/*
 * Logic behind the SenderNotification task: it notifies a sender about one processed document
 * through the NotificationService.
 */
package com.dorsadex.jnw.task;

import com.dorsadex.jnw.model.ProcessedDocument;
import com.dorsadex.jnw.model.Sender;
import com.dorsadex.jnw.service.NotificationService;
import com.dorsadex.jnw.toolkit.annotation.AutoContract;
import com.dorsadex.jnw.toolkit.annotation.AutoTaskProcessor;

import org.springframework.stereotype.Component;

@Component
public class NotificationTasks {

    private final NotificationService notificationService;

    public NotificationTasks(NotificationService notificationService) {
        this.notificationService = notificationService;
    }

    @AutoContract
    @AutoTaskProcessor(className = "SenderNotification")
    public Sender senderNotification(Sender sender, ProcessedDocument processedDocument) {
        notificationService.notifySenderAboutProcessedDocument(sender, processedDocument);
        // The sender is passed through unchanged so the task can emit it as its single output
        // value.
        return sender;
    }
}
