/*
 * Hands out S3Bucket views over one AmazonS3 client and resolves path-style object URLs back to
 * their bytes.
 */
package com.dorsadex.odf2.service.s3;

import com.amazonaws.services.s3.AmazonS3;

import java.net.URI;

/**
 * The buckets of the run's S3 storage.
 */
public class S3Service {

    private final AmazonS3 amazonS3;

    public S3Service(AmazonS3 amazonS3) {
        this.amazonS3 = amazonS3;
    }

    public S3Bucket getBucket(String bucketName) {
        return new S3Bucket(amazonS3, bucketName);
    }

    /**
     * The object behind a URL that {@link S3Bucket#getUrl(String)} gave, {@code <endpoint>/<bucket>/<key>}.
     */
    public byte[] getObjectByUrl(String url) {
        String path = URI.create(url).getPath().substring(1);
        int slash = path.indexOf('/');
        return getBucket(path.substring(0, slash)).get(path.substring(slash + 1));
    }
}
