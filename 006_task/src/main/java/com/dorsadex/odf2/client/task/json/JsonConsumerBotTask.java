/*
 * Reads the email variable as an Email object and checks it against the values JsonProducerBotTask
 * builds. It returns the input row without the email column and with completed set to "true". The
 * checks are Java assert statements, so they run only when assertions are enabled; otherwise the
 * task completes whatever the email holds.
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
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

@BotTask
public class JsonConsumerBotTask implements AdHocTask {
    @Override
    public TaskRunnerOutput run(TaskInput input) {
        Email email = input.getRequiredVariable("email", Email.class);

        assert email.getMessage().equals("Test message");
        assert email.getReceived().equals(Date.from(LocalDate.of(2023, 9, 1).atStartOfDay(ZoneId.of("UTC")).toInstant()));
        assert email.getAttachments().size() == 2;

        // The attachments are copied into a list so they can be indexed, and the checks assume
        // they keep the order in which they were written.
        List<Attachment> attachmentList = new ArrayList<>(email.getAttachments());
        Attachment attachment1 = attachmentList.get(0);

        assert attachment1.getUuid() != null;
        assert attachment1.getContent().equals("Attachment 1");
        // 12 is the length of "Attachment 1", matching how the producer sets the size.
        assert attachment1.getSize() == 12;

        Attachment attachment2 = attachmentList.get(1);

        assert attachment2.getUuid() != null;
        assert attachment2.getContent().equals("Attachment 2");
        assert attachment2.getSize() == 12;

        return input
                .asResult()
                .withoutColumn("email")
                .withColumn("completed", "true");
    }
}
