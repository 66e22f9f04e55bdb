package com.dorsadex.standin.s3;

import com.dorsadex.standin.StandInServer;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.URI;
import java.util.Properties;

import org.eclipse.jetty.util.component.AbstractLifeCycle;
import org.gaul.s3proxy.AuthenticationType;
import org.gaul.s3proxy.S3Proxy;
import org.jclouds.ContextBuilder;
import org.jclouds.blobstore.BlobStoreContext;

/**
 * Stand-in: Amazon S3, served by S3Proxy over jclouds' in-memory blob store. Requests are not
 * checked for keys, so any access and secret key will do; buckets are made with a plain
 * {@code PUT /<bucket>}.
 */
public class S3StandIn extends StandInServer {

    private S3Proxy s3Proxy;

    @Override
    protected void routes(HttpServer server) {
    }

    @Override
    public synchronized int start(int port) throws IOException {
        BlobStoreContext context = ContextBuilder.newBuilder("transient")
                .overrides(new Properties())
                .build(BlobStoreContext.class);
        s3Proxy = S3Proxy.builder()
                .blobStore(context.getBlobStore())
                .endpoint(URI.create("http://127.0.0.1:" + port))
                .awsAuthentication(AuthenticationType.NONE, null, null)
                .build();
        try {
            s3Proxy.start();
            while (!AbstractLifeCycle.STARTED.equals(s3Proxy.getState())) {
                Thread.sleep(10);
            }
        } catch (Exception e) {
            throw new IOException("S3Proxy did not start", e);
        }
        return s3Proxy.getPort();
    }

    @Override
    public synchronized void stop() {
        if (s3Proxy != null) {
            try {
                s3Proxy.stop();
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
            s3Proxy = null;
        }
    }

    @Override
    public String url() {
        return "http://127.0.0.1:" + s3Proxy.getPort();
    }
}
