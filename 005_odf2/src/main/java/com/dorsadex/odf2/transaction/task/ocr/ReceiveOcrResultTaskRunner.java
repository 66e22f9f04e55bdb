/*
 * Polls the OCR client once per run for the task id that SubmitDocumentToOcrTaskRunner put in the
 * input, inside TransactionOperation. An empty result throws RetryRequiredException, which
 * TransactionOperation lets through; an exception such as OcrSdk12Service's on a failed task
 * becomes a HAS_ERROR transaction.
 */
package com.dorsadex.odf2.transaction.task.ocr;

import com.dorsadex.odf2.core.dorsatix.TaskVariable;
import com.dorsadex.odf2.core.task.OdfTaskRunner;
import com.dorsadex.odf2.core.task.TaskInput;
import com.dorsadex.odf2.core.task.ocr.ReceiveOcrResultRunner;
import com.dorsadex.odf2.core.task.result.MultipleResults;
import com.dorsadex.odf2.core.transaction.RetryRequiredException;
import com.dorsadex.odf2.service.ocr.OcrResult;
import com.dorsadex.odf2.transaction.CurrentTransaction;
import com.dorsadex.odf2.transaction.TransactionOperation;
import com.dorsadex.odf2.transaction.TransactionResult;

import javax.inject.Inject;

/**
 * A failed OCR task marks the transaction; one not done yet is retried after
 * {@link ReceiveOcrResultRunner#RETRY_DELAY}.
 */
public class ReceiveOcrResultTaskRunner implements OdfTaskRunner<ReceiveOcrResultTask> {

    private final TaskInput taskInput;
    private final CurrentTransaction currentTransaction;
    private final TransactionOperation transactionOperation;

    @Inject
    public ReceiveOcrResultTaskRunner(TaskInput taskInput, CurrentTransaction currentTransaction,
                                      TransactionOperation transactionOperation) {
        this.taskInput = taskInput;
        this.currentTransaction = currentTransaction;
        this.transactionOperation = transactionOperation;
    }

    @Override
    public MultipleResults run(ReceiveOcrResultTask task) {
        return transactionOperation.doWithCurrentTransaction(() -> {
            OcrResult ocrResult = task.getOcrService()
                    .getResult(taskInput.getRequiredVariable(TaskVariable.OCR_TASK_ID))
                    .orElseThrow(() -> new RetryRequiredException(ReceiveOcrResultRunner.RETRY_DELAY));
            TransactionResult result = new TransactionResult(taskInput, currentTransaction.get());
            // Nothing here saves the transaction, so changes the callback makes to it are not
            // stored by this runner.
            task.doWithResult(ocrResult, currentTransaction.getRequiredId(), result);
            // The OCR task id is dropped so that later steps do not carry a finished task's id.
            return result.withoutColumn(TaskVariable.OCR_TASK_ID.toString());
        });
    }
}
