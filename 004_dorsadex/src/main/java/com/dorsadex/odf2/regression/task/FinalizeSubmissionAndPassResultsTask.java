/*
 * Finalizes the submission through the inherited step, then passes the CSV results on. If the task
 * input carries the CSV results variable, its value is copied into the output column of the same
 * name, so the report text produced earlier appears in this task's output.
 */
package com.dorsadex.odf2.regression.task;

import com.dorsadex.odf2.compiler.BotTask;
import com.dorsadex.odf2.core.orm.model.Transaction;
import com.dorsadex.odf2.core.task.submission.FinalizeSubmissionTask;
import com.dorsadex.odf2.core.dorsatix.TaskInput;
import com.dorsadex.odf2.core.dorsatix.TaskOutput;

import javax.inject.Inject;

@BotTask
public class FinalizeSubmissionAndPassResultsTask extends FinalizeSubmissionTask {

    private final TaskInput taskInput;
    private final TaskOutput taskOutput;

    @Inject
    public FinalizeSubmissionAndPassResultsTask(TaskInput taskInput, TaskOutput taskOutput) {
        this.taskInput = taskInput;
        this.taskOutput = taskOutput;
    }

    @Override
    public void doWithTransaction(Transaction transaction) {
        super.doWithTransaction(transaction);
        // This runs after the super call, so base finalization finishes first. When the variable
        // is absent nothing is copied and no column is set.
        taskInput.getVariable(ProcessOrderFileTask.CSV_RESULTS_OUTPUT_COLUMN)
                .ifPresent(v -> taskOutput.setColumn(ProcessOrderFileTask.CSV_RESULTS_OUTPUT_COLUMN, v));
    }
}
