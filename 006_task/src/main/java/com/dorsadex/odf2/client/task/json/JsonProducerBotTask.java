/*
 * Builds a fixed Email with a message, a received date at UTC midnight and two attachments. It
 * returns the input row with this email added as a JSON column named email, which
 * JsonConsumerBotTask later reads and checks.
 */
package com.dorsadex.odf2.client.task.json;

import com.dorsadex.odf2.client.model.Attachment;
import com.dorsadex.odf2.client.model.Email;
import com.dorsadex.odf2.compiler.BotTask;
import com.dorsadex.odf2.core.task.AdHocTask;
import com.dorsadex.odf2.core.task.TaskInput;
import com.dorsadex.odf2.core.task.output.TaskRunnerOutput;

import java.time.LocalDate;
import java.time.ZoneId;
import java.util.Arrays;
import java.util.Date;
import java.util.UUID;

@BotTask
public class JsonProducerBotTask implements AdHocTask {

    @Override
    public TaskRunnerOutput run(TaskInput input) {
        return input.asResult().withJsonColumn("email", createEmail());
    }

    private Email createEmail() {
        Email email = new Email();

        email.setMessage("Test message");
        // The start of the day is taken in UTC, so the resulting instant does not depend on the
        // host's time zone.
        email.setReceived(Date.from(LocalDate.of(2023, 9, 1).atStartOfDay(ZoneId.of("UTC")).toInstant()));
        email.setAttachments(Arrays.asList(createAttachment("Attachment 1"), createAttachment("Attachment 2")));

        return email;
    }

    private Attachment createAttachment(String content) {
        Attachment attachment = new Attachment();

        attachment.setUuid(UUID.randomUUID());
        attachment.setContent(content);
        // Size is the content's length, which is 12 for "Attachment 1", and each attachment gets a
        // fresh random UUID.
        attachment.setSize(content.length());

        return attachment;
    }
}
