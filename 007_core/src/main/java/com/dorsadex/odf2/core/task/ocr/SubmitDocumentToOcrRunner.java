/*
 * First half of the OCR round trip. It builds the document URL from the current transaction's id
 * and submits it with the task's OCR configuration. The returned OCR task id is written as the
 * OCR_TASK_ID column, which ReceiveOcrResultRunner later reads back as a variable. Failures are
 * left to doWithCurrentTransaction.
 */
package com.dorsadex.odf2.core.task.ocr;

import com.dorsadex.odf.ocr.domain.OcrTask;
import com.dorsadex.odf2.core.dorsatix.TaskOutput;
import com.dorsadex.odf2.core.dorsatix.TaskVariable;
import com.dorsadex.odf2.core.task.OdfSingleResultTaskRunner;
import com.dorsadex.odf2.core.task.iteration.split.SplitTransactionRunner;
import com.dorsadex.odf2.core.task.result.SingleResult;
import com.dorsadex.odf2.core.transaction.CurrentTransaction;
import com.dorsadex.odf2.core.transaction.TransactionOperation;

import javax.inject.Inject;

public class SubmitDocumentToOcrRunner implements OdfSingleResultTaskRunner<SubmitDocumentToOcrTask> {

  private final CurrentTransaction currentTransaction;
  private final TransactionOperation transactionOperation;
  private final TaskOutput taskOutput;

  @Inject
  public SubmitDocumentToOcrRunner(CurrentTransaction currentTransaction, TransactionOperation transactionOperation,
                                   TaskOutput taskOutput) {
    this.currentTransaction = currentTransaction;
    this.transactionOperation = transactionOperation;
    this.taskOutput = taskOutput;
  }

  @Override
  public SingleResult run(SubmitDocumentToOcrTask task) {
    if (!SplitTransactionRunner.SUPPORTED_STATUS.test(currentTransaction)) {
      return transactionOperation.unchangedTransactionOutput();
    }
    return transactionOperation.doWithCurrentTransaction(() -> {
      OcrTask ocrTask = task.getOcrService()
          .submit(task.getDocumentUrl(currentTransaction.getRequiredId()), task.getOcrConfiguration());
      // The column is set only after submit returns, so a failed submission leaves no OCR_TASK_ID
      // column.
      taskOutput.setColumn(TaskVariable.OCR_TASK_ID.toString(), ocrTask.getId());
    });
  }
}
