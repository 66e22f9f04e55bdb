/*
 * Immutable bundle of the access key, secret key and endpoint URL of an S3 connection, with plain
 * getters; nothing here checks the values or opens a connection.
 */
package com.dorsadex.odf2.core.dorsatix.service.s3;

public class S3ConnectionProperties {

    private final String accessKey;
    private final String secretKey;
    private final String endpointUrl;

    public S3ConnectionProperties(String accessKey, String secretKey, String endpointUrl) {
        this.accessKey = accessKey;
        this.secretKey = secretKey;
        this.endpointUrl = endpointUrl;
    }

    public String getAccessKey() {
        return accessKey;
    }

    public String getSecretKey() {
        return secretKey;
    }

    public String getEndpointUrl() {
        return endpointUrl;
    }
}
