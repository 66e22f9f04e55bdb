/*
 * Supplies the run's S3 objects as singletons. Its first provider converts the run's connection
 * properties into the older generation's type, from which, as the class comment says, the AmazonS3
 * client is made. S3Service and S3ManagementBackendService then share that one client.
 */
package com.dorsadex.odf2.service.s3;

import com.amazonaws.services.s3.AmazonS3;
import com.dorsadex.odf2.core.cdi.OdfModule;
import com.dorsadex.odf2.core.context.S3ConnectionProperties;

import javax.inject.Singleton;

import org.codejargon.feather.Provides;

/**
 * The S3 storage of the run. The S3 client itself comes from the default services module, made with
 * the run's S3 keys and endpoint.
 */
public class S3Module implements OdfModule {

    @Provides
    @Singleton
    public com.dorsadex.odf2.core.dorsatix.service.s3.S3ConnectionProperties s3ClientConnection(
            S3ConnectionProperties connectionProperties) {
        return new com.dorsadex.odf2.core.dorsatix.service.s3.S3ConnectionProperties(
                connectionProperties.getAccessKey(), connectionProperties.getSecretKey(),
                connectionProperties.getEndpointUrl());
    }

    @Provides
    @Singleton
    public S3Service s3Service(AmazonS3 amazonS3) {
        // Every bucket handed out by this service shares the same client.
        return new S3Service(amazonS3);
    }

    @Provides
    @Singleton
    public S3ManagementBackendService s3ManagementBackendService(AmazonS3 amazonS3) {
        return new S3ManagementBackendService(amazonS3);
    }
}
