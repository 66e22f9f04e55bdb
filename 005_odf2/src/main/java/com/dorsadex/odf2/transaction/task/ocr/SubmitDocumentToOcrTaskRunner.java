/*
 * Submits the current transaction's document to the task's OCR client and passes the returned OCR
 * task id on as a column, which the next step reads as its OCR_TASK_ID variable. The work runs
 * inside TransactionOperation, so a failed upload or submission marks the transaction HAS_ERROR.
 */
package com.dorsadex.odf2.transaction.task.ocr;

import com.dorsadex.odf2.core.dorsatix.TaskVariable;
import com.dorsadex.odf2.core.task.OdfTaskRunner;
import com.dorsadex.odf2.core.task.TaskInput;
import com.dorsadex.odf2.core.task.result.MultipleResults;
import com.dorsadex.odf2.service.s3.S3Service;
import com.dorsadex.odf2.transaction.CurrentTransaction;
import com.dorsadex.odf2.transaction.TransactionOperation;
import com.dorsadex.odf2.transaction.TransactionResult;

import javax.inject.Inject;

/**
 * Running it again submits again: a new S3 object and a new OCR task, not the earlier one.
 */
public class SubmitDocumentToOcrTaskRunner implements OdfTaskRunner<SubmitDocumentToOcrTask> {

    private final TaskInput taskInput;
    private final CurrentTransaction currentTransaction;
    private final S3Service s3Service;
    private final TransactionOperation transactionOperation;

    @Inject
    public SubmitDocumentToOcrTaskRunner(TaskInput taskInput, CurrentTransaction currentTransaction,
                                         S3Service s3Service, TransactionOperation transactionOperation) {
        this.taskInput = taskInput;
        this.currentTransaction = currentTransaction;
        this.s3Service = s3Service;
        this.transactionOperation = transactionOperation;
    }

    @Override
    public MultipleResults run(SubmitDocumentToOcrTask task) {
        return transactionOperation.doWithCurrentTransaction(() -> {
            String ocrTaskId = task.getOcrService().submit(
                    task.getDocument(s3Service, currentTransaction.getRequiredId()), task.getOcrConfiguration());
            return new TransactionResult(taskInput, currentTransaction.get())
                    .withColumn(TaskVariable.OCR_TASK_ID.toString(), ocrTaskId);
        });
    }
}
