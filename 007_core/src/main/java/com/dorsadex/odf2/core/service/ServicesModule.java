/*
 * Registers StageLoggingService with the Feather injector as a singleton. It is built from the
 * stage and stage-log repositories, the current transaction, the @BpRunId UUID, the OdfTime clock
 * and a logger, all supplied by other providers.
 */
package com.dorsadex.odf2.core.service;

import com.dorsadex.odf2.core.cdi.OdfModule;
import com.dorsadex.odf2.core.cdi.Requires;
import com.dorsadex.odf2.core.orm.DatabaseModule;
import com.dorsadex.odf2.core.orm.repository.TransactionStageLogRepository;
import com.dorsadex.odf2.core.orm.repository.TransactionStageRepository;
import com.dorsadex.odf2.core.time.OdfTime;
import com.dorsadex.odf2.core.time.TimeModule;
import com.dorsadex.odf2.core.transaction.CurrentTransaction;
import com.dorsadex.odf2.core.transaction.TransactionModule;
import com.dorsadex.odf2.core.dorsatix.BpRunId;

import java.util.UUID;

import javax.inject.Singleton;

import org.codejargon.feather.Provides;
import org.slf4j.Logger;

/**
 * The listed modules must also be installed, so the providers this method's parameters depend on
 * are present.
 */
@Requires({DatabaseModule.class, TransactionModule.class, TimeModule.class})
public class ServicesModule implements OdfModule {

    @Provides
    @Singleton
    public StageLoggingService stageLoggingService(
            TransactionStageRepository transactionStageRepository,
            TransactionStageLogRepository transactionStageLogRepository,
            CurrentTransaction currentTransaction,
            @BpRunId UUID bpUuid,
            OdfTime odfTime,
            Logger logger
    ) {
        // The constructor takes its arguments in a different order from this method's parameters:
        // current transaction and run id come first. Keep that order if either signature changes.
        return new StageLoggingService(currentTransaction, bpUuid, transactionStageRepository, transactionStageLogRepository, odfTime, logger);
    }
}
