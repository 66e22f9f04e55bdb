/*
 * Task processor registered as "document-provider": it reads no input values, fetches emails
 * through DocumentProcessingTasks.documentProvider and writes one output row per email. Each row
 * carries the sender under "sender" and the document batch under "documents", the keys later read
 * by SenderNotification and DocumentProcessor. With the fixed mock inbox this yields one row
 * holding two documents.
 */
package com.dorsadex.jnw.task;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.dorsadex.jnw.model.output.Email;
import com.dorsadex.jnw.toolkit.annotation.processing.taskprocessor.ReprocessRequiredException;
import com.dorsadex.jnw.toolkit.task.api.JnwJsonInputData;
import com.dorsadex.jnw.toolkit.task.api.JnwJsonOutputRow;
import com.dorsadex.spa.jnative.worker.core.api.TaskInputData;
import com.dorsadex.spa.jnative.worker.core.api.TaskOutputData;
import com.dorsadex.spa.jnative.worker.core.task.ITaskProcessor;
import com.dorsadex.spa.jnative.worker.core.task.TaskProcessor;
import com.dorsadex.spa.jnative.worker.core.task.TaskProcessorException;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;

@TaskProcessor(id ="document-provider")
public class DocumentProvider implements ITaskProcessor {

  private static final Logger logger = LoggerFactory.getLogger(DocumentProvider.class);

@Autowired
private DocumentProcessingTasks actualProcessor;


  public TaskOutputData process(TaskInputData taskInputData) throws TaskProcessorException {
    try {
      ObjectMapper objectMapper = JnwJsonInputData.DEFAULT_OBJECT_MAPPER;
      new JnwJsonInputData(taskInputData, objectMapper);
                            
      List<Email> result = actualProcessor.documentProvider();

      TaskOutputData taskOutputData = new TaskOutputData();
      // An empty email list produces an output with no rows.
      result.forEach( resultItem -> {
        JnwJsonOutputRow row = new JnwJsonOutputRow(objectMapper);

        row.putValue("sender", resultItem.getSender());
        row.putValue("documents", resultItem.getDocuments());

        taskOutputData.addRow(row);
      });
      return taskOutputData;
    } catch (ReprocessRequiredException e) {
      TaskOutputData taskOutputData = new TaskOutputData();
      // Same retry path as DocumentProcessor: the delay becomes whole seconds and must fit in an
      // int, or Math.toIntExact throws.
      taskOutputData.reprocessAfter(Math.toIntExact(e.getDelayBeforeRetry().getSeconds()));
      return taskOutputData;
    }
  }
}
