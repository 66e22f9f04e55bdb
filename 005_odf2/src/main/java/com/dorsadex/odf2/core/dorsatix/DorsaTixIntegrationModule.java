/*
 * Builds the objects a run needs from a Groovy script Binding and from the Scraper stored in it:
 * run id, configuration, database access, logger, Control Tower connection and credentials, S3
 * settings, billing, use-case settings and workspace settings. Most providers read Binding
 * variables through the shared DorsaTixBindingReader. The rest take the Scraper returned by
 * dorsaTixScraper and read its context. Every provider is a Feather singleton, so each value is
 * computed once, when it is first requested from the injector, and later changes to the Binding
 * are not seen.
 */
package com.dorsadex.odf2.core.dorsatix;

import com.zallero.crowdcontrol.dorsatix.ConfigurationDto;
import com.zallero.crowdcontrol.dorsatix.billing.BillingInfoService;
import com.zallero.crowdcontrol.dorsatix.plugin.datastore.service.DatabaseDataStoreServiceFactory;
import com.zallero.crowdcontrol.dorsatix.util.DorsaTixUtil;
import com.zallero.crowdcontrol.dorsatix.web.WebServiceConnectionProperties;
import com.dorsadex.bot.execution.api.v1.service.CachedWebServiceFactory;
import com.dorsadex.bot.service.ISecureStoreService;
import com.dorsadex.odf2.commons.OdfCommonsModule;
import com.dorsadex.odf2.commons.OdfDefault;
import com.dorsadex.odf2.core.cdi.OdfModule;
import com.dorsadex.odf2.core.cdi.Requires;
import com.dorsadex.odf2.core.context.ControlTowerApiCredentials;
import com.dorsadex.odf2.core.context.ControlTowerConnectionProperties;
import com.dorsadex.odf2.core.context.S3ConnectionProperties;
import com.dorsadex.odf2.core.context.TaskRetryService;
import com.dorsadex.odf2.core.orm.wrapper.DataSourceProxy;
import com.dorsadex.odf2.core.settings.UseCaseSettings;
import com.dorsadex.odf2.core.dorsatix.rpa.RpaFactory;
import com.dorsadex.odf2.service.ControlTowerBpService;
import com.dorsadex.odf2.service.ControlTowerTaskService;
import com.dorsadex.odf2.service.billing.BillingService;
import com.dorsadex.utils.client.S3ContextKeyDTO;
import com.dorsadex.utils.security.Credentials;
import com.dorsadex.utils.security.DatabaseProperties;
import com.dorsadex.workspace.client.shared.config.WorkspaceConnectionProperties;
import com.dorsadex.workspace.client.shared.service.TenantResolver;

import groovy.lang.Binding;

import java.net.URISyntaxException;
import java.util.Collections;
import java.util.Map;
import java.util.Objects;
import java.util.UUID;

import javax.inject.Singleton;
import javax.sql.DataSource;

import org.apache.commons.lang3.StringUtils;
import org.apache.http.impl.client.CloseableHttpClient;
import org.codejargon.feather.Provides;
import org.slf4j.Logger;
import org.dorsatix.runtime.Scraper;
import org.dorsatix.runtime.ScraperContext;

@Requires(OdfCommonsModule.class)
public class DorsaTixIntegrationModule implements OdfModule {

    private final DorsaTixBindingReader bindingReader;

    public DorsaTixIntegrationModule(Binding binding) {
        // The null check runs here, so a missing Binding fails when the module is built rather
        // than when a provider is first called.
        this.bindingReader = new DorsaTixBindingReader(Objects.requireNonNull(binding, "Binding must not be null"));
    }

    /**
     * Lets code in this package pass a ready reader; unlike the public constructor it does not
     * check for null.
     */
    DorsaTixIntegrationModule(DorsaTixBindingReader bindingReader) {
        this.bindingReader = bindingReader;
    }

    @Provides
    @Singleton
    public BindingReader bindingReader() {
        // The reader the constructor created, exposed so other components read the same Binding.
        return bindingReader;
    }

    @Provides
    @Singleton
    @BpRunId
    public UUID bpRunId() {
        // With no run id in the Binding a random UUID is made, and the singleton scope keeps that
        // same id for the rest of the injector's life.
        return bindingReader.getBpRunId().orElseGet(UUID::randomUUID);
    }

    @Provides
    @Singleton
    public Variation variation() {
        // If "instance_configuration" is absent the Variation holds a null id rather than failing.
        Long variationId = bindingReader.getVariable("instance_configuration", ConfigurationDto.class)
                .map(ConfigurationDto::getConfigurationId)
                .orElse(null);

        return new Variation(variationId);
    }

    @Provides
    @Singleton
    public ConfigurationJson configurationJson() {
        // A missing configuration yields an empty JSON string, not null.
        String json = bindingReader.getVariable("instance_configuration", ConfigurationDto.class)
                .map(ConfigurationDto::getConfigurationJsonData)
                .orElse("");

        return new ConfigurationJson(json);
    }

    @Provides
    @Singleton
    public ControlTowerTaskService controlTowerTaskService(@OdfDefault CloseableHttpClient httpClient, ControlTowerConnectionProperties connectionProperties, ControlTowerApiCredentials apiCredentials) throws URISyntaxException {
        // Host and URL are joined with no separator, so one of them must carry the slash; for
        // example host "h:8080" and URL "/ct" give "h:8080/ct".
        String applicationPath = connectionProperties.getWebServiceHost() + connectionProperties.getWebServiceUrl();

        return new DorsaTixControlTowerTaskService(httpClient, apiCredentials, applicationPath);
    }

    @Provides
    @Singleton
    public ControlTowerBpService controlTowerBpService(@OdfDefault CloseableHttpClient httpClient, ControlTowerConnectionProperties connectionProperties) {
        return new DorsaTixControlTowerBpService(httpClient, connectionProperties);
    }

    @Provides
    @Singleton
    public TaskRetryService taskRetryService(Scraper scraper) {
        return new DorsaTixTaskRetryService(scraper);
    }

    @Provides
    @Singleton
    public DataSourceProxy dataSourceProxy() {
        // The DataSource comes from the shared factory instance for these properties and is
        // wrapped so callers work through the proxy.
        DatabaseProperties databaseProperties = bindingReader.getRequiredVariable("dataStoreProperties", DatabaseProperties.class);
        DataSource dataSource = DatabaseDataStoreServiceFactory.getInstance().getDataSource(databaseProperties);
        return new DataSourceProxy(dataSource);
    }

    @Provides
    @Singleton
    public Scraper dorsaTixScraper() {
        // Every provider here that takes a Scraper parameter depends on this "__scraper" variable.
        return bindingReader.getRequiredVariable("__scraper", Scraper.class);
    }

    @Provides
    @Singleton
    public ISecureStoreService dorsaTixSecureStoreService(Scraper scraper) {
        ScraperContext context = scraper.getContext();
        // Built from the same scraper context as the Control Tower connection properties below.
        WebServiceConnectionProperties connectionProperties = DorsaTixUtil.createBaseConnectionProperties(context);
        return CachedWebServiceFactory.getOrCreateSecureStoreService(connectionProperties);
    }

    @Provides
    @Singleton
    public Logger logger(Scraper scraper) {
        // The context value under "log" is cast directly, so a value of another type fails with
        // ClassCastException.
        return (Logger) scraper.getContext().get("log");
    }


    @Provides
    @Singleton
    public ControlTowerConnectionProperties controlTowerConnectionProperties(Scraper scraper) {
        WebServiceConnectionProperties connectionProperties = DorsaTixUtil.createBaseConnectionProperties(scraper.getContext());
        // Only the host and URL of the base connection properties are kept.
        return new ControlTowerConnectionProperties(connectionProperties.getWebServiceHost(), connectionProperties.getWebServiceUrl());
    }


    @Provides
    @Singleton
    public ControlTowerApiCredentials controlTowerApiCredentials(Scraper scraper) {
        // Tenant, username and password come from the scraper context, not from the Binding.
        Credentials userCredentials = DorsaTixUtil.getUserCredentials(scraper.getContext());
        return new ControlTowerApiCredentials(userCredentials.getTenantId(), userCredentials.getUsername(), userCredentials.getPassword());
    }

    @Provides
    @Singleton
    public S3ConnectionProperties s3ConnectionProperties(Scraper scraper) {
        ScraperContext context = scraper.getContext();
        S3ContextKeyDTO contextKeys = new S3ContextKeyDTO();

        // Each S3 value is taken from the Binding first and falls back to a scraper context
        // property. Keys use isEmpty, so a value of " " is kept.
        String accessKey = bindingReader.getVariable("access-key", String.class).orElse("");
        if (StringUtils.isEmpty(accessKey)) {
            accessKey = DorsaTixUtil.getPropertyValue(context, "s3AccessKey");
        }
        contextKeys.setPublicKey(accessKey);

        String secretKey = bindingReader.getVariable("secret-key", String.class).orElse("");
        if (StringUtils.isEmpty(secretKey)) {
            secretKey = DorsaTixUtil.getPropertyValue(context, "s3SecretKey");
        }
        contextKeys.setPrivateKey(secretKey);

        String endpointUrl = bindingReader.getVariable("endpoint-url", String.class).orElse("");
        // The endpoint uses isBlank instead, so a value of " " falls back to "s3EndpointUrl".
        if (StringUtils.isBlank(endpointUrl)) {
            endpointUrl = DorsaTixUtil.getPropertyValue(context, "s3EndpointUrl");
        }
        contextKeys.setEndpointURL(endpointUrl);

        // The DTO only holds the three values on their way into S3ConnectionProperties.
        return new S3ConnectionProperties(contextKeys.getPublicKey(), contextKeys.getPrivateKey(), contextKeys.getEndpointURL());
    }

    @Provides
    @Singleton
    public RpaFactory rpaFactory(Scraper scraper) {
        return new RpaFactory(scraper);
    }

    @Provides
    @Singleton
    public BillingService billingService() {
        BillingInfoService billingInfoService = bindingReader.getRequiredVariable("billingService", BillingInfoService.class);
        // The method reference is the BillingService, so BillingService must have a single
        // abstract method that sendInfo's signature matches.
        return billingInfoService::sendInfo;
    }

    @Provides
    @Singleton
    public UseCaseSettings useCaseSettings() {
        // The raw Map is used unchecked. Without "dwInfo" the map is empty, and every builder
        // field gets null.
        Map<String, String> dwInfo = bindingReader.getVariable("dwInfo", Map.class).orElseGet(Collections::emptyMap);

        return new UseCaseSettings.Builder()
                .code(dwInfo.get("useCaseCode"))
                .versionAndModelVersion(dwInfo.get("useCaseVersion"))
                .modelVersion(dwInfo.get("dataModelVersion"))
                .versionedDatastorePattern(dwInfo.get("versionedDataStoreNamePattern"))
                .nonVersionedDatastorePattern(dwInfo.get("nonVersionedDataStoreNamePattern"))
                .build();
    }


    @Provides
    @Singleton
    public WorkspaceConnectionProperties workspaceConnectionProperties() {
        // Both workspace values are read with getRequiredVariable, unlike most optional reads
        // above.
        return new WorkspaceConnectionProperties(bindingReader.getRequiredVariable("workspacePath", String.class),
                bindingReader.getRequiredVariable("workspaceApiInternalHost", String.class));
    }

    @Provides
    @Singleton
    public TenantResolver tenantIdResolver(ControlTowerApiCredentials controlTowerApiCredentials) {
        // The tenant comes from the Control Tower credentials provided above.
        return new DorsaTixTenantIdResolver(controlTowerApiCredentials);
    }

}
