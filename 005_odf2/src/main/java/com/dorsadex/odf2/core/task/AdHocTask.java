/*
 * A task whose runner is AdHocTaskRunner, which calls run with the injected TaskInput and passes
 * its output on.
 */
package com.dorsadex.odf2.core.task;

import com.dorsadex.odf2.core.task.output.TaskRunnerOutput;

/**
 * A task that turns its input into output rows by itself.
 */
public interface AdHocTask extends OdfTask {

    @Override
    default Class<AdHocTaskRunner> getRunnerClass() {
        return AdHocTaskRunner.class;
    }

    TaskRunnerOutput run(TaskInput taskInput);
}
