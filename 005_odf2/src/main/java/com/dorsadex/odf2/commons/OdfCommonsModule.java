/*
 * Supplies the HTTP client that injection points qualified with @OdfDefault receive.
 */
package com.dorsadex.odf2.commons;

import com.dorsadex.odf2.core.cdi.OdfModule;

import javax.inject.Singleton;

import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClients;
import org.codejargon.feather.Provides;

/**
 * What the framework's services share.
 */
public class OdfCommonsModule implements OdfModule {

    @Provides
    @Singleton
    @OdfDefault
    public CloseableHttpClient httpClient() {
        return HttpClients.createDefault();
    }
}
