package com.dorsadex.odf2.core.task.submission;

import com.dorsadex.odf2.core.orm.model.Transaction;
import com.dorsadex.odf2.core.orm.model.TransactionStatus;
import com.dorsadex.odf2.core.task.transactional.TransactionProcessorTask;
import com.dorsadex.odf2.core.transaction.CurrentTransaction;

/**
 * The last step of a submission: a transaction in submission is completed. Subclasses that hand on
 * results call this method first.
 */
public class FinalizeSubmissionTask implements TransactionProcessorTask {

  @Override
  public boolean shouldProcessTransaction(CurrentTransaction currentTransaction) {
    return TransactionStatus.SUBMISSION_IN_PROGRESS.appliesTo(currentTransaction);
  }

  @Override
  public void doWithTransaction(Transaction transaction) {
    TransactionStatus.SUBMISSION_COMPLETED.setTo(transaction);
  }
}
