/*
 * Writes one log row per stage event of the current transaction and echoes it to the logger. Each
 * instance is bound at construction to one business-process uuid, one clock and one transaction
 * context. Every call to log reads the transaction that is current at that moment, so the row
 * belongs to whichever transaction is current when log is called.
 */
package com.dorsadex.odf2.core.service;

import com.dorsadex.odf2.core.orm.model.Stage;
import com.dorsadex.odf2.core.orm.model.internal.TransactionStageLog;
import com.dorsadex.odf2.core.orm.repository.TransactionStageLogRepository;
import com.dorsadex.odf2.core.orm.repository.TransactionStageRepository;
import com.dorsadex.odf2.core.time.OdfTime;
import com.dorsadex.odf2.core.transaction.CurrentTransaction;

import java.time.Instant;
import java.util.UUID;

import org.slf4j.Logger;

/**
 * Records the stages the current transaction of the business-process run passes.
 */
public class StageLoggingService {

    private final CurrentTransaction currentTransaction;
    private final UUID bpUuid;
    private final TransactionStageRepository transactionStageRepository;
    private final TransactionStageLogRepository transactionStageLogRepository;
    private final OdfTime odfTime;
    private final Logger logger;

    public StageLoggingService(CurrentTransaction currentTransaction, UUID bpUuid,
                               TransactionStageRepository transactionStageRepository,
                               TransactionStageLogRepository transactionStageLogRepository,
                               OdfTime odfTime, Logger logger) {
        this.currentTransaction = currentTransaction;
        this.bpUuid = bpUuid;
        this.transactionStageRepository = transactionStageRepository;
        this.transactionStageLogRepository = transactionStageLogRepository;
        this.odfTime = odfTime;
        this.logger = logger;
    }

    /**
     * The stage must exist; an unknown name throws OdfException.
     */
    public void log(String stageName, TransactionStageLog.Event event) {
        // The stage is looked up first, so an unknown stage fails before anything is written or
        // logged.
        Stage stage = transactionStageRepository.findByName(stageName);
        UUID transactionId = currentTransaction.getRequiredId();
        // The time comes from the OdfTime clock rather than the system clock, so a fixed clock
        // gives fixed timestamps.
        transactionStageLogRepository.insertLogItem(stage, transactionId, bpUuid, event, Instant.now(odfTime.getClock()));
        logger.info("Transaction {}: stage '{}' {}", transactionId, stageName, event);
    }
}
