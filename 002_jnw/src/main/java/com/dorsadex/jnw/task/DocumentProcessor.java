/*
 * Task processor registered as "document-processor": it reads a Documents value under the
 * "documents" key of the task input, hands it to DocumentProcessingTasks.processDocuments and
 * emits one output row per processed document under "processedDocument", the key
 * SenderNotification reads. If the delegate asks for a retry through ReprocessRequiredException,
 * an output with no rows that schedules reprocessing is returned instead.
 */
package com.dorsadex.jnw.task;

import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.dorsadex.jnw.model.Documents;
import com.dorsadex.jnw.model.ProcessedDocument;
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

@TaskProcessor(id ="document-processor")
public class DocumentProcessor implements ITaskProcessor {

  private static final Logger logger = LoggerFactory.getLogger(DocumentProcessor.class);

@Autowired
private DocumentProcessingTasks actualProcessor;


  public TaskOutputData process(TaskInputData taskInputData) throws TaskProcessorException {
    try {
      // The same mapper parses the input and serialises every output row, so both sides share one
      // configuration.
      ObjectMapper objectMapper = JnwJsonInputData.DEFAULT_OBJECT_MAPPER;
      JnwJsonInputData jsonInputData = new JnwJsonInputData(taskInputData, objectMapper);
                            
      List<ProcessedDocument> result = actualProcessor.processDocuments(jsonInputData.getValueAsType("documents", new TypeReference<Documents>(){}));

      TaskOutputData taskOutputData = new TaskOutputData();
      result.forEach( resultItem -> {
        JnwJsonOutputRow row = new JnwJsonOutputRow(objectMapper);

        row.putValue("processedDocument", resultItem);

        taskOutputData.addRow(row);
      });
      return taskOutputData;
    } catch (ReprocessRequiredException e) {
      TaskOutputData taskOutputData = new TaskOutputData();
      // The delay is truncated to whole seconds, so 90.5 s becomes 90, and Math.toIntExact throws
      // ArithmeticException if the seconds exceed the int range.
      taskOutputData.reprocessAfter(Math.toIntExact(e.getDelayBeforeRetry().getSeconds()));
      return taskOutputData;
    }
  }
}
