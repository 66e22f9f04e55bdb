/*
 * Seeds the OCR flow: reads a bucket alias from configuration, resolves it through the secrets
 * vault to a bucket name, lists that S3 bucket and turns every object into a Picture holding the
 * object's URL, each in a new transaction. The output holds one TransactionResult per object, and
 * later tasks find the picture by that transaction id.
 */
package com.dorsadex.odf2.iacd.task;

import com.dorsadex.odf2.compiler.BotTask;
import com.dorsadex.odf2.core.cdi.Requires;
import com.dorsadex.odf2.core.settings.Configuration;
import com.dorsadex.odf2.core.task.AdHocTask;
import com.dorsadex.odf2.core.task.TaskInput;
import com.dorsadex.odf2.core.task.output.MultipleResults;
import com.dorsadex.odf2.core.task.output.TaskRunnerOutput;
import com.dorsadex.odf2.iacd.IacdRegressionModule;
import com.dorsadex.odf2.iacd.repository.PictureRepository;
import com.dorsadex.odf2.service.ControlTowerServicesModule;
import com.dorsadex.odf2.service.OcrModule;
import com.dorsadex.odf2.service.s3.S3Bucket;
import com.dorsadex.odf2.service.s3.S3Service;
import com.dorsadex.odf2.service.vault.SecretsVaultService;
import com.dorsadex.odf2.transaction.TransactionResult;

import javax.inject.Inject;

@BotTask
@Requires({
        IacdRegressionModule.class,
        ControlTowerServicesModule.class,
        OcrModule.class
})
public class GetImagesForOcrTask implements AdHocTask {
    // Configuration key whose value is an alias looked up in the secrets vault, not the bucket
    // name itself.
    public static final String INPUT_BUCKET_ALIAS = "odf2.regression.iacd.input-bucket-alias";

    private final S3Service s3Service;
    private final PictureRepository pictureRepository;
    private final Configuration configuration;
    private final SecretsVaultService secretsVaultService;

    @Inject
    public GetImagesForOcrTask(S3Service s3Service, PictureRepository pictureRepository,
                               Configuration configuration, SecretsVaultService secretsVaultService) {
        this.s3Service = s3Service;
        this.pictureRepository = pictureRepository;
        this.configuration = configuration;
        this.secretsVaultService = secretsVaultService;
    }

    @Override
    public TaskRunnerOutput run(TaskInput taskInput) {
        String inputBucketAlias = configuration.getRequiredProperty(INPUT_BUCKET_ALIAS);
        // The key of the vault entry serves as the bucket name.
        String inputBucketName = secretsVaultService.getEntry(inputBucketAlias).getKey();
        S3Bucket bucket = s3Service.getBucket(inputBucketName);
        // Objects are mapped and saved one at a time: a bucket with three objects yields three
        // transactions and three results, an empty bucket yields none, and a failure partway
        // leaves the earlier pictures already created.
        return bucket.listObjects().stream()
                .map(s3ObjectSummary -> bucket.getUrl(s3ObjectSummary.getKey()).toExternalForm())
                .map(pictureRepository::createInNewTransaction)
                .map(transaction -> new TransactionResult(taskInput, transaction))
                .collect(MultipleResults.toMultipleResults());
    }
}
