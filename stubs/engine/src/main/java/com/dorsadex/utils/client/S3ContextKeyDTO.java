package com.dorsadex.utils.client;

import java.io.Serializable;

import lombok.Data;

/**
 * Stand-in: the platform's S3 key pair with its endpoint, as the bot context holds it.
 */
@Data
public class S3ContextKeyDTO implements Serializable {
    private static final long serialVersionUID = 1L;

    private String publicKey;
    private String privateKey;
    private String endpointURL;
}
