/*
 * Immutable outcome of an S3 upload: the object's direct URL, and a signed URL that is present
 * only when an expiry was asked for.
 */
package com.dorsadex.odf2.core.dorsatix.service.s3;

import java.util.Optional;

public class S3UploadResult {

    private final String directUrl;
    private final Optional<String> signedUrl;

    public S3UploadResult(String directUrl, Optional<String> signedUrl) {
        this.directUrl = directUrl;
        this.signedUrl = signedUrl;
    }

    public String getDirectUrl() {
        return directUrl;
    }

    public Optional<String> getSignedUrl() {
        return signedUrl;
    }
}
