/*
 * Checks the copied object and cleans up after it. The task reads the object named by "key" from
 * the output bucket, decodes it as UTF-8 and compares it with the expected "content" variable,
 * then adds the outcome as a JSON "success" column. Both buckets are cleared of the key
 * afterwards, whether or not the read succeeded.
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
import java.util.Objects;

import javax.inject.Inject;

import org.slf4j.Logger;

/**
 * Type: Adhoc
 *
 */
@BotTask
@Requires(S3Module.class)
public class Odf2DownloadFileFromSecondBucketTask implements AdHocTask {

    private final S3Service s3Service;

    private final Logger logger;

    @Inject
    public Odf2DownloadFileFromSecondBucketTask(S3Service s3Service,
                                                Logger logger) {
        this.s3Service = s3Service;
        this.logger = logger;
    }

    @Override
    public TaskRunnerOutput run(TaskInput taskInput) {
        var key = taskInput.getRequiredVariable("key");
        var content = taskInput.getRequiredVariable("content");

        try {
            // Decoding as UTF-8 mirrors the encoding used when Odf2PrepareBucketsTask uploads the
            // content, so equal text gives equal strings.
            var downloadedContent = new String(
                    s3Service.getBucket("odf2-jnw-regression-output")
                            .get(key), StandardCharsets.UTF_8);
            // Objects.equals also handles a null on either side without throwing, giving false
            // instead.
            return taskInput.asResult()
                    .withJsonColumn("success", Objects.equals(downloadedContent, content));
        } finally {
            delete("odf2-jnw-regression-input", key);
            delete("odf2-jnw-regression-output", key);
        }
    }

    /**
     * Exceptions are caught per bucket, so a failure in the first delete still lets the second run
     * and never replaces the result or the original exception.
     */
    private void delete(String bucketName, String key) {
        try {
            s3Service.getBucket(bucketName).delete(key);
        } catch (Exception e) {
            // Two placeholders take the bucket name and key, and SLF4J treats the trailing
            // exception as the throwable to log.
            logger.error("Failed to delete file from bucket {}: {}", bucketName, key, e);
        }
    }
}
