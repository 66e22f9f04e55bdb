/*
 * Moves every transaction still in one of five unfinished intake, processing or submission
 * statuses to ABORTED. run walks the statuses in a fixed order, setTransactionsToAborted loads the
 * transactions with each status from the repository, and setAbortedStatus writes the new status
 * back one transaction at a time.
 */
package com.dorsadex.odf2.regression.task;

import com.dorsadex.odf2.compiler.BotTask;
import com.dorsadex.odf2.core.orm.model.Transaction;
import com.dorsadex.odf2.core.orm.model.TransactionStatus;
import com.dorsadex.odf2.core.orm.repository.TransactionRepository;
import com.dorsadex.odf2.core.task.generic.GenericTask;

import java.util.stream.Stream;

import javax.inject.Inject;

import org.slf4j.Logger;

@BotTask
public class AbortTransactionsTask implements GenericTask {

    private final TransactionRepository transactionRepository;
    private final Logger logger;

    @Inject
    public AbortTransactionsTask(TransactionRepository transactionRepository, Logger logger) {
        this.transactionRepository = transactionRepository;
        this.logger = logger;
    }

    @Override
    public void run() {
        Stream.of(
                TransactionStatus.INTAKE_IN_PROGRESS,
                TransactionStatus.INTAKE_COMPLETED,
                TransactionStatus.PROCESSING_IN_PROGRESS,
                TransactionStatus.PROCESSING_COMPLETED,
                TransactionStatus.SUBMISSION_IN_PROGRESS)
                .forEach(this::setTransactionsToAborted);
    }

    private void setTransactionsToAborted(TransactionStatus actualStatus) {
        transactionRepository
                .findByStatus(actualStatus)
                .forEach(this::setAbortedStatus);

        // Written once per status after its updates, even when no transaction had that status.
        logger.info("All transactions with status {} set to ABORTED status", actualStatus);
    }

    private void setAbortedStatus(Transaction transaction) {
        // The status is stored as the enum constant's name string, so it is set through name() and
        // not as the enum itself.
        transaction.setStatus(TransactionStatus.ABORTED.name());
        transactionRepository.update(transaction);
    }
}
