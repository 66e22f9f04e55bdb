/*
 * A task whose runner calls find by the current transaction's id, then process, then save, always
 * with the same collection, so processing can change the entities in place before they are saved.
 */
package com.dorsadex.odf2.multiprocess.task.intake;

import com.dorsadex.odf2.core.task.OdfTask;

import java.util.Collection;
import java.util.UUID;

/**
 * A task that works on the input entities of the current transaction.
 */
public interface InputEntityProcessorTask<T> extends OdfTask {

    @Override
    default Class<InputEntityProcessorTaskRunner> getRunnerClass() {
        return InputEntityProcessorTaskRunner.class;
    }

    Collection<T> findInputEntities(UUID transactionId);

    void processInputEntities(Collection<T> inputEntities);

    void saveInputEntities(Collection<T> inputEntities);
}
