/*
 * Wraps the shared AmazonS3 client for operations that act only on objects already stored.
 */
package com.dorsadex.odf2.service.s3;

import com.amazonaws.services.s3.AmazonS3;

/**
 * Works on objects inside the S3 storage, so their data does not pass through the bot.
 */
public class S3ManagementBackendService {

    private final AmazonS3 amazonS3;

    public S3ManagementBackendService(AmazonS3 amazonS3) {
        this.amazonS3 = amazonS3;
    }

    public void copy(String sourceBucket, String sourceKey, String destinationBucket, String destinationKey) {
        // An existing object at the destination key is replaced; source and destination may be
        // different buckets.
        amazonS3.copyObject(sourceBucket, sourceKey, destinationBucket, destinationKey);
    }
}
