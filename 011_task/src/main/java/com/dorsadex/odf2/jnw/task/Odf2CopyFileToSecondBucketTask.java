/*
 * Copies one object, named by the task's "key" variable, from the regression input bucket to the
 * regression output bucket under the same key. The key comes in as a task variable, which matches
 * the "key" column written by Odf2PrepareBucketsTask. The task input is passed through as the
 * result, so later steps still see "key" and "content".
 */
package com.dorsadex.odf2.jnw.task;

import com.dorsadex.odf2.compiler.BotTask;
import com.dorsadex.odf2.core.cdi.Requires;
import com.dorsadex.odf2.core.task.AdHocTask;
import com.dorsadex.odf2.core.task.TaskInput;
import com.dorsadex.odf2.core.task.output.TaskRunnerOutput;
import com.dorsadex.odf2.service.s3.S3ManagementBackendService;
import com.dorsadex.odf2.service.s3.S3Module;

import javax.inject.Inject;

/**
 * Type: Adhoc
 *
 */
@BotTask
@Requires(S3Module.class)
public class Odf2CopyFileToSecondBucketTask implements AdHocTask {

    private final S3ManagementBackendService s3ManagementBackendService;

    @Inject
    public Odf2CopyFileToSecondBucketTask(S3ManagementBackendService s3ManagementBackendService) {
        this.s3ManagementBackendService = s3ManagementBackendService;
    }

    @Override
    public TaskRunnerOutput run(TaskInput taskInput) {
        // getRequiredVariable is used, so a run without "key" does not reach the copy.
        var key = taskInput.getRequiredVariable("key");
        // Source and destination share the key, so a later step can read the object back using the
        // same variable.
        s3ManagementBackendService.copy(
                "odf2-jnw-regression-input",
                key,
                "odf2-jnw-regression-output",
                key);

        return taskInput.asResult();
    }
}
