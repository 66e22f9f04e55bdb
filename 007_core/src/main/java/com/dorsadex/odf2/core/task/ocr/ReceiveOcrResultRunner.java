/*
 * Second half of the OCR round trip. It reads the OCR task id left by the submit step and asks the
 * OCR service for that task. Once the task is completed, it hands the result to the task and marks
 * the id variable for removal. A pending task raises RetryRequiredException with a ten-second
 * delay, and a failed one raises OdfException. Both are thrown inside doWithCurrentTransaction,
 * which decides how they end the run.
 */
package com.dorsadex.odf2.core.task.ocr;

import com.dorsadex.odf.ocr.domain.OcrTask;
import com.dorsadex.odf2.core.OdfException;
import com.dorsadex.odf2.core.dorsatix.TaskInput;
import com.dorsadex.odf2.core.dorsatix.TaskOutput;
import com.dorsadex.odf2.core.dorsatix.TaskVariable;
import com.dorsadex.odf2.core.dorsatix.service.ocr.OcrResult;
import com.dorsadex.odf2.core.task.OdfSingleResultTaskRunner;
import com.dorsadex.odf2.core.task.iteration.split.SplitTransactionRunner;
import com.dorsadex.odf2.core.task.result.SingleResult;
import com.dorsadex.odf2.core.transaction.CurrentTransaction;
import com.dorsadex.odf2.core.transaction.RetryRequiredException;
import com.dorsadex.odf2.core.transaction.TransactionOperation;

import java.time.Duration;

import javax.inject.Inject;

public class ReceiveOcrResultRunner implements OdfSingleResultTaskRunner<ReceiveOcrResultTask> {

  /**
   * How long the task waits for an OCR task still in the server's hands before it asks again.
   */
  public static final Duration RETRY_DELAY = Duration.ofSeconds(10);

  private final CurrentTransaction currentTransaction;
  private final TransactionOperation transactionOperation;
  private final TaskInput taskInput;
  private final TaskOutput taskOutput;

  @Inject
  public ReceiveOcrResultRunner(CurrentTransaction currentTransaction, TransactionOperation transactionOperation,
                                TaskInput taskInput, TaskOutput taskOutput) {
    this.currentTransaction = currentTransaction;
    this.transactionOperation = transactionOperation;
    this.taskInput = taskInput;
    this.taskOutput = taskOutput;
  }

  /**
   * A failed OCR task marks the transaction; one not done yet is retried after {@link #RETRY_DELAY}.
   */
  @Override
  public SingleResult run(ReceiveOcrResultTask task) {
    if (!SplitTransactionRunner.SUPPORTED_STATUS.test(currentTransaction)) {
      return transactionOperation.unchangedTransactionOutput();
    }
    return transactionOperation.doWithCurrentTransaction(() -> {
      String ocrTaskId = taskInput.getRequiredVariable(TaskVariable.OCR_TASK_ID);
      OcrTask ocrTask = task.getOcrService().getTask(ocrTaskId);
      // Failure is checked before completion, so a task reported as failed never reaches
      // doWithResult.
      if (ocrTask.getStatus().isFailed()) {
        throw new OdfException(String.format("OCR task '%s' ended %s", ocrTaskId, ocrTask.getStatus()));
      }
      if (!ocrTask.getStatus().isCompleted()) {
        // Thrown rather than returned, so nothing below runs and OCR_TASK_ID stays for the next
        // attempt.
        throw new RetryRequiredException(RETRY_DELAY);
      }
      task.doWithResult(new OcrResult(ocrTask), currentTransaction.getRequiredId());
      // Marked only after doWithResult returns, so an exception in it leaves OCR_TASK_ID in place.
      taskOutput.markVariableForRemoval(TaskVariable.OCR_TASK_ID);
    });
  }
}
