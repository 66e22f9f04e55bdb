/*
 * Error handler that never asks for manual handling and marks the transaction ABORTED. For
 * automatic handling, it sets the status of every error recorded for the transaction to
 * CUSTOM_PROCESSED and updates each one. It also returns a fixed skip-until value that names a
 * task.
 */
package com.dorsadex.odf2.client.task.exceptionHandling;

import com.dorsadex.odf2.compiler.BotTask;
import com.dorsadex.odf2.multiprocess.model.ErrorEntity;
import com.dorsadex.odf2.multiprocess.model.TransactionStatus;
import com.dorsadex.odf2.multiprocess.repository.ErrorRepository;
import com.dorsadex.odf2.multiprocess.task.errorhandling.ErrorHandlingTask;
import com.dorsadex.odf2.transaction.model.Transaction;

import javax.inject.Inject;

@BotTask
public class CustomExceptionProcessorTask implements ErrorHandlingTask {

  public static final String CUSTOM_PROCESSED_STATUS = "CUSTOM_PROCESSED";
  private final ErrorRepository errorRepository;

  @Inject
  public CustomExceptionProcessorTask(ErrorRepository errorRepository) {
    this.errorRepository = errorRepository;
  }

  @Override
  public boolean isNeedManualErrorHandling(ErrorEntity errorEntity) {
    return false;
  }

  @Override
  public TransactionStatus updateTransactionStatus() {
    return TransactionStatus.ABORTED;
  }

  @Override
  public void automationHandling(Transaction transaction) {
    // Errors are looked up by the transaction's UUID and saved one at a time, so a failure partway
    // through leaves the earlier errors already updated.
    errorRepository.findByTransactionId(transaction.getUuid()).forEach(error -> {
      error.setStatus(CUSTOM_PROCESSED_STATUS);
      errorRepository.update(error);
    });
  }

  @Override
  public String updateSkipUntilValue() {
    return "TestNameTask";
  }
}
