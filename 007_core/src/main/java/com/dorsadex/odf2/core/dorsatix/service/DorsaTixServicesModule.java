/*
 * Feather module whose provider methods build the platform-facing services of a DorsaTix run. Each
 * is @Singleton, so an injector creates it once and hands the same instance to every consumer.
 * Their inputs come from other modules of the graph: the web and S3 connection properties,
 * credentials, configuration and the Scraper. This module therefore works only alongside those
 * modules.
 */
package com.dorsadex.odf2.core.dorsatix.service;

import com.amazonaws.auth.AWSStaticCredentialsProvider;
import com.amazonaws.auth.BasicAWSCredentials;
import com.amazonaws.client.builder.AwsClientBuilder.EndpointConfiguration;
import com.amazonaws.services.s3.AmazonS3;
import com.amazonaws.services.s3.AmazonS3ClientBuilder;
import com.dorsadex.odf2.core.cdi.OdfModule;
import com.dorsadex.odf2.core.dorsatix.service.ocr.OcrSdk12;
import com.dorsadex.odf2.core.dorsatix.service.ocr.OcrSdk12Service;
import com.dorsadex.odf2.core.dorsatix.service.ocr.OcrService;
import com.dorsadex.odf2.core.dorsatix.service.pool.DorsatixPoolObjectFactory;
import com.dorsadex.odf2.core.dorsatix.service.pool.PoolObjectFactory;
import com.dorsadex.odf2.core.dorsatix.service.s3.S3ConnectionProperties;
import com.dorsadex.odf2.core.settings.Configuration;
import com.dorsadex.odf2.core.settings.OdfConfigurationItem;
import com.dorsadex.utils.security.Credentials;
import com.zallero.crowdcontrol.dorsatix.plugin.cache.CacheHolderFactory;
import com.zallero.crowdcontrol.dorsatix.web.WebServiceConnectionProperties;

import javax.inject.Singleton;

import org.codejargon.feather.Provides;
import org.dorsatix.runtime.Scraper;

/**
 * Services that reach the platform through the connection of the DorsaTix run.
 */
public class DorsaTixServicesModule implements OdfModule {

    @Provides
    @Singleton
    public ControlTowerTaskService controlTowerTaskService(WebServiceConnectionProperties connectionProperties,
                                                           Credentials credentials) {
        // Combines the run's web-service connection properties with its credentials.
        return new ControlTowerTaskService(connectionProperties, credentials);
    }

    /**
     * The S3 client of the run's S3 connection: its endpoint and keys.
     */
    @Provides
    @Singleton
    public AmazonS3 amazonS3(S3ConnectionProperties connectionProperties) {
        // The endpoint URL decides where requests go, while the region given with it is fixed at
        // us-east-1 and serves as the signing region. The static credentials provider reads the
        // keys once, when the singleton is built.
        return AmazonS3ClientBuilder.standard()
                .withEndpointConfiguration(new EndpointConfiguration(connectionProperties.getEndpointUrl(), "us-east-1"))
                .withCredentials(new AWSStaticCredentialsProvider(new BasicAWSCredentials(
                        connectionProperties.getAccessKey(), connectionProperties.getSecretKey())))
                .build();
    }

    /**
     * The OCR SDK 12 server at the configured address.
     */
    @Provides
    @Singleton
    @OcrSdk12
    public OcrService ocrService(Configuration configuration) {
        // Qualified with @OcrSdk12, so an injection point must carry the same qualifier to receive
        // it; the server address is the required OCR_SDK12_URL setting.
        return new OcrSdk12Service(configuration.getRequiredProperty(OdfConfigurationItem.OCR_SDK12_URL));
    }

    @Provides
    @Singleton
    public CacheService cacheService(Scraper scraper) {
        // The cache holder is made once from the scraper's context and shared by everyone who
        // injects CacheService.
        return new CacheService(new CacheHolderFactory(scraper.getContext()).get());
    }

    @Provides
    @Singleton
    public PoolObjectFactory poolObjectFactory(Scraper scraper) {
        // Built on the same Scraper as the cache service.
        return new DorsatixPoolObjectFactory(scraper);
    }
}
