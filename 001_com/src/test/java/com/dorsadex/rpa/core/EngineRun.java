/*
 * Builds engine runs for tests. start wraps a scraper, made from an empty configuration and given
 * the variables in its context, in a node executor. withS3 starts one shared S3StandIn server on
 * its first call, creates the requested bucket on it through an AWS client, and hands the endpoint
 * without its scheme to start as the s3EndpointUrl variable.
 */
package com.dorsadex.rpa.core;

import com.amazonaws.client.builder.AwsClientBuilder.EndpointConfiguration;
import com.amazonaws.services.s3.AmazonS3ClientBuilder;
import com.dorsadex.rpa.core.plugin.DorsaTixNodeExecutor;
import com.dorsadex.standin.s3.S3StandIn;

import java.io.IOException;
import java.io.StringReader;
import java.io.UncheckedIOException;
import java.util.Map;

import org.dorsatix.definition.ScraperConfiguration;
import org.dorsatix.runtime.Scraper;
import org.dorsatix.runtime.scripting.BeanShellScriptEngine;
import org.xml.sax.InputSource;

/**
 * A DorsaTix run of the engine stand-in with the given context variables, and S3 on the S3 stand-in,
 * started once for all tests.
 */
public final class EngineRun {
    /**
     * Shared by every caller and set only once; withS3 is synchronized so two tests cannot both
     * see null and start two servers.
     */
    private static S3StandIn s3;

    private EngineRun() {
    }

    public static DorsaTixNodeExecutor start(Map<String, Object> variables) {
        Scraper scraper = new Scraper(new ScraperConfiguration(new InputSource(new StringReader("<config/>")),
                new BeanShellScriptEngine()), "target");
        variables.forEach(scraper::addVariableToContext);
        return new DorsaTixNodeExecutor(scraper);
    }

    /**
     * A run with the S3 endpoint, whose new bucket is made first.
     */
    public static synchronized DorsaTixNodeExecutor withS3(String bucket) {
        try {
            if (s3 == null) {
                s3 = new S3StandIn();
                s3.start(0);
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        // Path-style access keeps the bucket name in the URL path, so the local endpoint needs no
        // per-bucket host name.
        AmazonS3ClientBuilder.standard().withPathStyleAccessEnabled(true)
                .withEndpointConfiguration(new EndpointConfiguration(s3.url(), "us-east-1")).build().createBucket(bucket);
        // Each call returns a new executor, while the server and every bucket made so far stay
        // shared across calls.
        return start(Map.of("s3EndpointUrl", s3.url().replace("http://", "")));
    }
}
