/*
 * An immutable Lombok value holding the S3 access key pair and the endpoint.
 */
package com.dorsadex.odf2.core.context;

import lombok.Value;

/**
 * The S3 keys and endpoint of the run.
 */
@Value
public class S3ConnectionProperties {
    String accessKey;
    String secretKey;
    String endpointUrl;
}
