/*
 * Wraps an injected AmazonS3 client. getBucket returns a Bucket view bound to a bucket name, and
 * its put uploads a byte array and reports the object's URLs. The short put forwards to the full
 * one with every option empty. The full put builds the metadata and the request and uploads them.
 * It then asks the client for the object's plain URL and, when an expiry is given, for a presigned
 * one.
 */
package com.dorsadex.odf2.core.dorsatix.service.s3;

import com.amazonaws.services.s3.AmazonS3;
import com.amazonaws.services.s3.model.CannedAccessControlList;
import com.amazonaws.services.s3.model.ObjectMetadata;
import com.amazonaws.services.s3.model.PutObjectRequest;

import java.io.ByteArrayInputStream;
import java.time.Duration;
import java.time.Instant;
import java.util.Date;
import java.util.Optional;

import javax.inject.Inject;

/**
 * Stores documents in the S3 buckets of the run's S3 connection.
 */
public class S3Service {

    private final AmazonS3 amazonS3;

    @Inject
    public S3Service(AmazonS3 amazonS3) {
        this.amazonS3 = amazonS3;
    }

    public Bucket getBucket(String bucketName) {
        return new Bucket(bucketName);
    }

    /**
     * An inner, not static, class, so each bucket uses the client of the service that created it.
     */
    public class Bucket {

        private final String bucketName;

        private Bucket(String bucketName) {
            this.bucketName = bucketName;
        }

        /**
         * Stores the data under exactly the given key, replacing what was there.
         */
        public S3UploadResult put(byte[] data, String key) {
            return put(data, key, Optional.empty(), Optional.empty(), Optional.empty(), Optional.empty());
        }

        /**
         * With an expiry, the result also holds a URL signed for that long.
         */
        public S3UploadResult put(byte[] data, String key, Optional<CannedAccessControlList> acl,
                                  Optional<String> contentType, Optional<String> contentDisposition,
                                  Optional<Duration> expiresIn) {
            ObjectMetadata metadata = new ObjectMetadata();
            // Setting the length up front lets the SDK send the stream without buffering it to
            // count its bytes.
            metadata.setContentLength(data.length);
            contentType.ifPresent(metadata::setContentType);
            contentDisposition.ifPresent(metadata::setContentDisposition);
            PutObjectRequest request = new PutObjectRequest(bucketName, key, new ByteArrayInputStream(data), metadata);
            acl.ifPresent(request::setCannedAcl);
            amazonS3.putObject(request);

            // The expiry counts from the moment the upload has finished; for example,
            // Duration.ofMinutes(15) signs a URL that stays valid for 15 minutes after that.
            return new S3UploadResult(amazonS3.getUrl(bucketName, key).toString(), expiresIn
                    .map(expiry -> amazonS3.generatePresignedUrl(bucketName, key, Date.from(Instant.now().plus(expiry))))
                    .map(Object::toString));
        }
    }
}
