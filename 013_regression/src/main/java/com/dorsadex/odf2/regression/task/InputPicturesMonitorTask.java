/*
 * Finds objects in the configured S3 input bucket that have not yet been recorded for the current
 * run and turns them into InputPicture entities. queryInputEntities lists the bucket, drops keys
 * already stored under this run id, keeps at most two, and maps each one to a new picture holding
 * its key, the run id and the object's URL. saveInputEntity then persists one picture and moves
 * its transaction to PROCESSING_IN_PROGRESS. Because the check is per run id, a key recorded in an
 * earlier run is picked up again in a new run.
 */
package com.dorsadex.odf2.regression.task;

import com.amazonaws.services.s3.AmazonS3;
import com.amazonaws.services.s3.model.ListObjectsV2Request;
import com.amazonaws.services.s3.model.ListObjectsV2Result;
import com.amazonaws.services.s3.model.S3ObjectSummary;
import com.dorsadex.odf2.compiler.BotTask;
import com.dorsadex.odf2.core.cdi.Requires;
import com.dorsadex.odf2.core.orm.model.Transaction;
import com.dorsadex.odf2.core.orm.model.TransactionStatus;
import com.dorsadex.odf2.core.orm.repository.TransactionRepository;
import com.dorsadex.odf2.core.settings.Configuration;
import com.dorsadex.odf2.core.task.intake.InputMonitorTask;
import com.dorsadex.odf2.core.dorsatix.BpRunId;
import com.dorsadex.odf2.regression.bundle.module.RepositoryModule;
import com.dorsadex.odf2.regression.bundle.model.InputPicture;
import com.dorsadex.odf2.regression.bundle.repository.InputPictureRepository;

import java.util.Collection;
import java.util.UUID;
import java.util.stream.Collectors;

import javax.inject.Inject;

import org.slf4j.Logger;

/**
 * Search for new files in S3 bucket and converts them into InputPictures
 */
@BotTask
@Requires(RepositoryModule.class)
public class InputPicturesMonitorTask implements InputMonitorTask<InputPicture> {

    /**
     * Configuration key for the bucket name, which the constructor reads once through
     * getRequiredProperty.
     */
    public static final String INPUT_BUCKET_KEY = "odf2.regression.input-bucket";
    private final String bucketName;

    private final InputPictureRepository inputPictureRepository;
    private final TransactionRepository transactionRepository;
    private final AmazonS3 amazonS3;
    private final UUID bpRunId;
    private final Logger logger;

    @Inject
    public InputPicturesMonitorTask(InputPictureRepository inputPictureRepository,
                                    TransactionRepository transactionRepository,
                                    AmazonS3 amazonS3, Configuration configuration,
                                    @BpRunId UUID bpRunId, Logger logger) {
        this.inputPictureRepository = inputPictureRepository;
        this.transactionRepository = transactionRepository;
        this.amazonS3 = amazonS3;
        this.bucketName = configuration.getRequiredProperty(INPUT_BUCKET_KEY);
        this.bpRunId = bpRunId;
        this.logger = logger;
    }

    @Override
    public Collection<InputPicture> queryInputEntities() {
        ListObjectsV2Request req = new ListObjectsV2Request().withBucketName(bucketName);
        // Only one page of the listing is read (the service returns up to 1,000 keys per page),
        // and no continuation token is requested.
        ListObjectsV2Result result = amazonS3.listObjectsV2(req);

        // The repository check runs per key and limit(2) ends the lazy stream after two unseen
        // keys. For example, keys a, b, c and d with a already stored for this run give pictures
        // for b and c, and d is not checked.
        return result.getObjectSummaries()
                .stream()
                .filter(s3ObjectSummary -> !inputPictureRepository.findByNameAndRunId(s3ObjectSummary.getKey(), bpRunId.toString()).isPresent())
                .limit(2)
                .map(this::convertS3Object)
                .collect(Collectors.toList());
    }

    @Override
    public void saveInputEntity(InputPicture inputPicture) {
        inputPictureRepository.create(inputPicture);

        // The transaction comes from the picture, so it must already be attached when this method
        // is called; convertS3Object does not set one.
        Transaction transaction = inputPicture.getTransaction();
        // Set status for transaction and save it
        transaction.setStatus(TransactionStatus.PROCESSING_IN_PROGRESS.name());
        transactionRepository.update(transaction);

        logger.info("InputPicture entity saved: {}", inputPicture.getName());
    }

    private InputPicture convertS3Object(S3ObjectSummary s3ObjectSummary) {
        InputPicture inputPicture = new InputPicture();

        inputPicture.setName(s3ObjectSummary.getKey());
        inputPicture.setBpRunId(bpRunId.toString());
        // getUrl builds the object's address without fetching the object, and toExternalForm
        // stores it as a string.
        inputPicture.setOriginalDocumentLink(amazonS3.getUrl(bucketName, s3ObjectSummary.getKey()).toExternalForm());

        return inputPicture;
    }
}
