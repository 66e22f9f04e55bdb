/*
 * Registers two singleton providers with the Feather injector, so the product XPath reader and the
 * invoice downloader are each built once from an injected logger and, for the downloader, the
 * secrets vault.
 */
package com.dorsadex.odf2.regression.module;

import com.dorsadex.odf2.core.cdi.OdfModule;
import com.dorsadex.odf2.core.dorsatix.service.vault.SecretsVaultService;
import com.dorsadex.odf2.regression.service.InvoiceDownloader;
import com.dorsadex.odf2.regression.service.ProductXpathReader;

import javax.inject.Singleton;
import javax.xml.xpath.XPathExpressionException;

import org.codejargon.feather.Provides;
import org.slf4j.Logger;

public class RegressionUtilityModule implements OdfModule {

    /**
     * Compiling the XPath expressions can throw, so a malformed expression makes this provider
     * fail.
     */
    @Provides
    @Singleton
    public ProductXpathReader productXpathReader(Logger logger) throws XPathExpressionException {
        return new ProductXpathReader(logger);
    }

    @Provides
    @Singleton
    public InvoiceDownloader invoiceDownloader(Logger logger, SecretsVaultService secretsVault) {
        return new InvoiceDownloader(logger, secretsVault);
    }

}
