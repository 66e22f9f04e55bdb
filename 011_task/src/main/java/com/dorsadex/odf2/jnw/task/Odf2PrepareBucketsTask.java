/*
 * Seeds the regression input bucket with a fresh object and returns its name and text as columns.
 * Both the key and the content are random for each run, so runs do not share objects. The "key"
 * and "content" columns feed the copy and download-check tasks.
 */
package com.dorsadex.odf2.jnw.task;

import com.dorsadex.odf2.compiler.BotTask;
import com.dorsadex.odf2.core.cdi.Requires;
import com.dorsadex.odf2.core.task.AdHocTask;
import com.dorsadex.odf2.core.task.TaskInput;
import com.dorsadex.odf2.core.task.output.TaskRunnerOutput;
import com.dorsadex.odf2.service.s3.S3Module;
import com.dorsadex.odf2.service.s3.S3Service;

import java.nio.charset.StandardCharsets;

import javax.inject.Inject;

import org.apache.commons.lang3.RandomStringUtils;

@BotTask
@Requires(S3Module.class)
public class Odf2PrepareBucketsTask implements AdHocTask {

    private final S3Service s3Service;

    @Inject
    public Odf2PrepareBucketsTask(S3Service s3Service) {
        this.s3Service = s3Service;
    }

    @Override
    public TaskRunnerOutput run(TaskInput taskInput) {
        // Five random alphanumeric characters plus ".txt" give a key such as "a1B2c.txt".
        var key = RandomStringUtils.insecure().nextAlphanumeric(5) + ".txt";
        // The 25-character random body is the value that the download task later compares against.
        var content = RandomStringUtils.insecure().nextAlphanumeric(25);

        // Content is stored as UTF-8 bytes, and the download side decodes it the same way.
        s3Service.getBucket("odf2-jnw-regression-input")
                .put(content.getBytes(StandardCharsets.UTF_8), key);

        return taskInput.asResult()
                .withColumn("key", key)
                .withColumn("content", content);
    }
}
