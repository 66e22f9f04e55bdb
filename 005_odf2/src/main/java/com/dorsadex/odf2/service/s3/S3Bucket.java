/*
 * Binds one bucket name to a shared AmazonS3 client; every method is a single call on that client
 * for this bucket. Instances come from S3Service.getBucket, the constructor being package-private,
 * and hold no other state, so creating one costs nothing.
 */
package com.dorsadex.odf2.service.s3;

import com.amazonaws.services.s3.AmazonS3;
import com.amazonaws.services.s3.iterable.S3Objects;
import com.amazonaws.services.s3.model.ObjectMetadata;
import com.amazonaws.services.s3.model.S3Object;
import com.amazonaws.services.s3.model.S3ObjectSummary;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.URL;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.StreamSupport;

/**
 * One bucket of the run's S3 storage.
 */
public class S3Bucket {

    private final AmazonS3 amazonS3;
    private final String bucketName;

    S3Bucket(AmazonS3 amazonS3, String bucketName) {
        this.amazonS3 = amazonS3;
        this.bucketName = bucketName;
    }

    /**
     * Stores the data under exactly the given key, replacing what was there.
     */
    public void put(byte[] data, String key) {
        ObjectMetadata metadata = new ObjectMetadata();
        // With the length given, the AWS SDK need not buffer the stream to learn its length before
        // uploading.
        metadata.setContentLength(data.length);
        amazonS3.putObject(bucketName, key, new ByteArrayInputStream(data), metadata);
    }

    public byte[] get(String key) {
        // Closing the S3Object releases its connection; an IOException while reading is rethrown
        // unchecked, so callers need no throws clause.
        try (S3Object object = amazonS3.getObject(bucketName, key)) {
            return object.getObjectContent().readAllBytes();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public void delete(String key) {
        amazonS3.deleteObject(bucketName, key);
    }

    /**
     * All objects of the bucket, over as many listings as that takes.
     */
    public List<S3ObjectSummary> listObjects() {
        // S3Objects pages through the listing lazily; collecting it loads every summary of the
        // bucket into memory at once.
        return StreamSupport.stream(S3Objects.inBucket(amazonS3, bucketName).spliterator(), false)
                .collect(Collectors.toList());
    }

    public URL getUrl(String key) {
        return amazonS3.getUrl(bucketName, key);
    }
}
