/*
 * A task run by GenericTaskRunner; run takes no argument, so anything it needs comes through
 * injection, and its rows go back through the runner.
 */
package com.dorsadex.odf2.core.task.generic;

import com.dorsadex.odf2.core.task.OdfTask;
import com.dorsadex.odf2.core.task.output.TaskRunnerOutput;

/**
 * A task that takes whatever it needs by injection and gives its output rows. On this generation's
 * class path it takes the place of the older interface of the same name.
 */
public interface GenericTask extends OdfTask {

    @Override
    default Class<GenericTaskRunner> getRunnerClass() {
        return GenericTaskRunner.class;
    }

    TaskRunnerOutput run();
}
