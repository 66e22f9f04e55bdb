/*
 * Task processor registered as "sender-notification": it reads a Sender under "sender" and a
 * ProcessedDocument under "processedDocument", the keys produced by DocumentProvider and
 * DocumentProcessor, and passes both to NotificationTasks.senderNotification. Unlike the other
 * processors it emits exactly one row on success, holding the returned sender under "sender", or
 * on ReprocessRequiredException an empty output that asks for a retry.
 */
package com.dorsadex.jnw.task;

import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.dorsadex.jnw.model.ProcessedDocument;
import com.dorsadex.jnw.model.Sender;
import com.dorsadex.jnw.toolkit.annotation.processing.taskprocessor.ReprocessRequiredException;
import com.dorsadex.jnw.toolkit.task.api.JnwJsonInputData;
import com.dorsadex.jnw.toolkit.task.api.JnwJsonOutputRow;
import com.dorsadex.spa.jnative.worker.core.api.TaskInputData;
import com.dorsadex.spa.jnative.worker.core.api.TaskOutputData;
import com.dorsadex.spa.jnative.worker.core.task.ITaskProcessor;
import com.dorsadex.spa.jnative.worker.core.task.TaskProcessor;
import com.dorsadex.spa.jnative.worker.core.task.TaskProcessorException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;

@TaskProcessor(id ="sender-notification")
public class SenderNotification implements ITaskProcessor {

  private static final Logger logger = LoggerFactory.getLogger(SenderNotification.class);

@Autowired
private NotificationTasks actualProcessor;


  public TaskOutputData process(TaskInputData taskInputData) throws TaskProcessorException {
    try {
      ObjectMapper objectMapper = JnwJsonInputData.DEFAULT_OBJECT_MAPPER;
      JnwJsonInputData jsonInputData = new JnwJsonInputData(taskInputData, objectMapper);
                            
      Sender result = actualProcessor.senderNotification(jsonInputData.getValueAsType("sender", new TypeReference<Sender>(){}), jsonInputData.getValueAsType("processedDocument", new TypeReference<ProcessedDocument>(){}));

      TaskOutputData taskOutputData = new TaskOutputData();
      
        // There is no loop here, because the single returned Sender becomes the only row.
        JnwJsonOutputRow row = new JnwJsonOutputRow(objectMapper);

        row.putValue("sender", result);

        taskOutputData.addRow(row);
      return taskOutputData;
    } catch (ReprocessRequiredException e) {
      TaskOutputData taskOutputData = new TaskOutputData();
      // The delay is converted to whole seconds, so a two-minute Duration gives 120, and values
      // beyond the int range make Math.toIntExact throw.
      taskOutputData.reprocessAfter(Math.toIntExact(e.getDelayBeforeRetry().getSeconds()));
      return taskOutputData;
    }
  }
}
