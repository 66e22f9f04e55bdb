package com.dorsadex.odf2.service.s3;

import com.amazonaws.auth.AWSStaticCredentialsProvider;
import com.amazonaws.auth.BasicAWSCredentials;
import com.amazonaws.client.builder.AwsClientBuilder.EndpointConfiguration;
import com.amazonaws.services.s3.AmazonS3;
import com.amazonaws.services.s3.AmazonS3ClientBuilder;
import com.dorsadex.odf2.core.cdi.OdfModule;
import com.dorsadex.odf2.core.context.S3ConnectionProperties;

import javax.inject.Singleton;

import org.codejargon.feather.Provides;

/**
 * The S3 storage of the run, reached with the run's S3 keys and endpoint.
 */
public class S3Module implements OdfModule {

    @Provides
    @Singleton
    public S3Service s3Service(S3ConnectionProperties connectionProperties) {
        return new S3Service(amazonS3(connectionProperties));
    }

    @Provides
    @Singleton
    public S3ManagementBackendService s3ManagementBackendService(S3ConnectionProperties connectionProperties) {
        return new S3ManagementBackendService(amazonS3(connectionProperties));
    }

    private static AmazonS3 amazonS3(S3ConnectionProperties connectionProperties) {
        return AmazonS3ClientBuilder.standard()
                .withEndpointConfiguration(new EndpointConfiguration(connectionProperties.getEndpointUrl(), "us-east-1"))
                .withCredentials(new AWSStaticCredentialsProvider(new BasicAWSCredentials(
                        connectionProperties.getAccessKey(), connectionProperties.getSecretKey())))
                .build();
    }
}
