/*
 * Minimal error handler that requests manual handling for every error and sets the transaction
 * status to ABORTED. These are the only two methods it defines.
 */
package com.dorsadex.odf2.client.task.exceptionHandling;

import com.dorsadex.odf2.compiler.BotTask;
import com.dorsadex.odf2.multiprocess.model.ErrorEntity;
import com.dorsadex.odf2.multiprocess.model.TransactionStatus;
import com.dorsadex.odf2.multiprocess.task.errorhandling.ErrorHandlingTask;

@BotTask
public class ExceptionProcessorTask implements ErrorHandlingTask {

  public boolean isNeedManualErrorHandling(ErrorEntity errorEntity) {
    return true;
  }

  public TransactionStatus updateTransactionStatus() {
    return TransactionStatus.ABORTED;
  }

}
