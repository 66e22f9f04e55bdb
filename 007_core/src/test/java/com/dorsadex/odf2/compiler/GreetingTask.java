/*
 * A small task that reads "name", may ask to be retried, and otherwise starts a new transaction
 * and writes two output columns. Its salutation comes from the nested Salutation module. Requires
 * adds that module to the injector, so "Hello" reaches the constructor through the Named
 * qualifier. BotTaskLaunchTest launches this task by its class name.
 */
package com.dorsadex.odf2.compiler;

import com.dorsadex.odf2.core.cdi.OdfModule;
import com.dorsadex.odf2.core.cdi.Requires;
import com.dorsadex.odf2.core.dorsatix.TaskInput;
import com.dorsadex.odf2.core.dorsatix.TaskOutput;
import com.dorsadex.odf2.core.dorsatix.TaskVariable;
import com.dorsadex.odf2.core.orm.repository.TransactionRepository;
import com.dorsadex.odf2.core.task.generic.GenericTask;
import com.dorsadex.odf2.core.transaction.RetryRequiredException;

import java.time.Duration;

import javax.inject.Inject;
import javax.inject.Named;

import org.codejargon.feather.Provides;

/**
 * Greets the input column "name" in a new transaction; asks to be retried in "wait" minutes when given.
 */
@BotTask
@Requires(GreetingTask.Salutation.class)
public class GreetingTask implements GenericTask {
    private final TransactionRepository transactions;
    private final TaskInput input;
    private final TaskOutput output;
    private final String salutation;

    @Inject
    public GreetingTask(TransactionRepository transactions, TaskInput input, TaskOutput output,
                        @Named("salutation") String salutation) {
        this.transactions = transactions;
        this.input = input;
        this.output = output;
        this.salutation = salutation;
    }

    @Override
    public void run() {
        // name is read first, so a missing name fails even when wait is given.
        String name = input.getRequiredVariable("name");
        if (input.getVariable("wait").isPresent()) {
            // wait is counted in whole minutes; wait=5 gives a five-minute delay. A value that is
            // not a number throws NumberFormatException. Nothing is written to the output on this
            // path.
            throw new RetryRequiredException(Duration.ofMinutes(Long.parseLong(input.getRequiredVariable("wait"))));
        }
        // Each successful run starts a new transaction, and only its UUID is exported.
        output.setColumn("transaction", transactions.startNewTransaction().getUuid().toString());
        output.setColumn("greeting", salutation + ", " + name);
        output.markVariableForRemoval(TaskVariable.OCR_TASK_ID);
    }

    /**
     * Static and public so the injector can create it from the Requires annotation.
     */
    public static class Salutation implements OdfModule {
        @Provides
        @Named("salutation")
        public String salutation() {
            return "Hello";
        }
    }
}
