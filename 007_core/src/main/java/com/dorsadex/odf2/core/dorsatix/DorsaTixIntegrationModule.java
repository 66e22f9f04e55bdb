/*
 * Supplies the injectable objects of one task run as singleton Feather providers, all derived from
 * the Groovy Binding given to the constructor. The BindingReader built from that binding feeds
 * task input, the run id, database properties, use-case settings and S3 options. The Scraper
 * pulled out of the 'sys' variable gives the context from which the RPA, secure store, S3,
 * logging, connection and credential objects are built. The TaskOutput is created with the module
 * and shared by everything that receives it.
 */
package com.dorsadex.odf2.core.dorsatix;

import com.zallero.crowdcontrol.dorsatix.plugin.security.provider.ISecureEntryProvider;
import com.zallero.crowdcontrol.dorsatix.plugin.security.provider.SecureStoreProvider;
import com.zallero.crowdcontrol.dorsatix.util.DorsaTixUtil;
import com.zallero.crowdcontrol.dorsatix.web.WebServiceConnectionProperties;
import com.dorsadex.bot.service.ISecureStoreService;
import com.dorsadex.odf2.core.OdfException;
import com.dorsadex.odf2.core.cdi.OdfModule;
import com.dorsadex.odf2.core.dorsatix.rpa.RpaFactory;
import com.dorsadex.odf2.core.dorsatix.service.s3.S3ConnectionProperties;
import com.dorsadex.odf2.core.dorsatix.service.vault.OdfSecretsVaultService;
import com.dorsadex.odf2.core.dorsatix.service.vault.SecretsVaultService;
import com.dorsadex.odf2.core.settings.UseCaseSettings;
import com.dorsadex.service.CachedWebServiceFactory;
import com.dorsadex.utils.client.S3ContextKeyDTO;
import com.dorsadex.utils.security.Credentials;
import com.dorsadex.utils.security.DatabaseProperties;

import groovy.lang.Binding;

import java.lang.reflect.Field;
import java.util.Collections;
import java.util.Map;
import java.util.Objects;
import java.util.UUID;

import javax.inject.Singleton;

import org.apache.commons.collections.MapUtils;
import org.apache.commons.lang.SerializationUtils;
import org.apache.commons.lang3.StringUtils;
import org.codejargon.feather.Provides;
import org.slf4j.Logger;
import org.dorsatix.runtime.Scraper;
import org.dorsatix.runtime.ScraperContext;
import org.dorsatix.utils.SystemUtilities;

/**
 * Module exposing the injectable objects of the DorsaTix environment for other modules.
 */
public class DorsaTixIntegrationModule implements OdfModule {

    private final Binding binding;
    /**
     * Built when the module is constructed, so taskOutput() always returns this one instance.
     */
    private final TaskOutput taskOutput = new TaskOutput();

    public DorsaTixIntegrationModule(Binding binding) {
        this.binding = Objects.requireNonNull(binding, "Binding must not be null");
    }

    @Provides
    @Singleton
    public Binding binding() {
        return binding;
    }

    @Provides
    @Singleton
    public BindingReader bindingReader() {
        return new BindingReader(binding);
    }

    @Provides
    @Singleton
    public TaskInput taskInput(BindingReader bindingReader) {
        return new TaskInput(bindingReader);
    }

    @Provides
    @Singleton
    @BpRunId
    public UUID bpRunId(BindingReader bindingReader) {
        // When the task item has no run or no root run id, a random UUID is generated. Because the
        // provider is a singleton, that value stays the same for every injection within the
        // injector.
        return bindingReader.getBpRunId().orElseGet(UUID::randomUUID);
    }

    @Provides
    @Singleton
    public TaskOutput taskOutput() {
        return taskOutput;
    }

    @Provides
    @Singleton
    public DatabaseProperties databaseProperties(BindingReader bindingReader) {
        // Throws OdfException when 'dataStoreProperties' is missing or holds another type.
        return bindingReader.getRequiredVariable("dataStoreProperties", DatabaseProperties.class);
    }

    /**
     * Read from the digital-worker map "dwInfo"; the use case code is also its name.
     */
    @Provides
    @Singleton
    public UseCaseSettings useCaseSettings(BindingReader bindingReader) {
        // Only the variable's type is checked as Map. A key absent from 'dwInfo' passes null to
        // the matching builder setter.
        Map<String, String> dwInfo = bindingReader.getRequiredVariable("dwInfo", Map.class);
        return new UseCaseSettings.Builder()
                .code(dwInfo.get("useCaseCode"))
                .name(dwInfo.get("useCaseCode"))
                .versionAndModelVersion(dwInfo.get("useCaseVersion"))
                .modelVersion(dwInfo.get("dataModelVersion"))
                .versionedDatastorePattern(dwInfo.get("versionedDataStoreNamePattern"))
                .nonVersionedDatastorePattern(dwInfo.get("nonVersionedDataStoreNamePattern"))
                .build();
    }

    @Provides
    @Singleton
    public Scraper dorsatixScraper(BindingReader bindingReader) {
        SystemUtilities sys = bindingReader.getRequiredVariable("sys", SystemUtilities.class);
        try {
            // SystemUtilities keeps the scraper in a private field
            Field scraperField = sys.getClass().getDeclaredField("scraper");
            // Needed because the field is private; without it, get throws IllegalAccessException.
            scraperField.setAccessible(true);
            return (Scraper) scraperField.get(sys);
        } catch (NoSuchFieldException | IllegalAccessException e) {
            throw new OdfException("Unable to get Scraper from SystemUtilities", e);
        }
    }

    @Provides
    @Singleton
    public RpaFactory rpaFactory(Scraper scraper) {
        return new RpaFactory(scraper);
    }

    @Provides
    @Singleton
    public ISecureStoreService dorsatixSecureStoreService(Scraper scraper) {
        ScraperContext context = scraper.getContext();
        // The secure store client is obtained through the shared CachedWebServiceFactory, using
        // connection properties built from the scraper context.
        WebServiceConnectionProperties connectionProperties = DorsaTixUtil.createBaseConnectionProperties(context);
        return CachedWebServiceFactory.getInstance().getOrCreateSecureStoreService(connectionProperties);
    }

    @Provides
    @Singleton
    public SecretsVaultService secureStoreService(BindingReader bindingReader, ISecureStoreService secureStoreService) {
        // A missing 'securityProviderMap' is treated as an empty map, so the fallback below
        // applies.
        Map<String, ISecureEntryProvider> providerMap = bindingReader
                .getVariable("securityProviderMap", Map.class)
                .orElse(Collections.emptyMap());

        // Only the entry stored under the null key is used. When there is none, a
        // SecureStoreProvider over the injected store service is created instead.
        ISecureEntryProvider entryProvider = providerMap.get(null);
        if (entryProvider == null) {
            entryProvider = new SecureStoreProvider(secureStoreService);
        }

        return new OdfSecretsVaultService(secureStoreService, entryProvider);
    }

    @Provides
    @Singleton
    public S3ConnectionProperties s3ConnectionProperties(Scraper scraper, BindingReader bindingReader) {
        ScraperContext context = scraper.getContext();
        S3ContextKeyDTO contextKeys = new S3ContextKeyDTO();
        String s3KeysType = bindingReader.getVariable("s3-keys-type", String.class).orElse("");
        // A non-blank 's3-keys-type' selects key mode, in which both keys come from the context's
        // 's3KeyMap' entry for that type. Otherwise each key comes from its binding variable and
        // falls back to the context property when that variable is empty.
        if (StringUtils.isNotBlank(s3KeysType)) {
            Map<String, S3ContextKeyDTO> s3ContextMap =
                    (Map<String, S3ContextKeyDTO>) DorsaTixUtil.getTypedPropertyValue(context, "s3KeyMap");
            // If s3KeyMap is empty or missing, or has no entry for the type, both keys stay unset
            // and only the endpoint is filled in.
            if (MapUtils.isNotEmpty(s3ContextMap)) {
                S3ContextKeyDTO s3ContextKey = s3ContextMap.get(s3KeysType);
                if (s3ContextKey != null) {
                    // Cloned by serialization so that setting the endpoint below changes a copy,
                    // not the entry held in the context map.
                    contextKeys = (S3ContextKeyDTO) SerializationUtils.clone(s3ContextKey);
                }
            }
        } else {
            //check publicKey
            String accessKey = bindingReader.getVariable("access-key", String.class).orElse("");
            // Uses isEmpty rather than isBlank, so an access key of " " is kept, whereas the
            // endpoint check below would replace a blank value.
            if (StringUtils.isEmpty(accessKey)) {
                accessKey = DorsaTixUtil.getPropertyValue(context, "s3AccessKey");
            }
            contextKeys.setPublicKey(accessKey);

            //check privateKey
            String secretKey = bindingReader.getVariable("secret-key", String.class).orElse("");
            if (StringUtils.isEmpty(secretKey)) {
                secretKey = DorsaTixUtil.getPropertyValue(context, "s3SecretKey");
            }
            contextKeys.setPrivateKey(secretKey);
        }

        //check endpointUrl
        String endpointUrl = bindingReader.getVariable("endpoint-url", String.class).orElse("");
        // The endpoint is resolved the same way in both modes. A blank binding value, such as " ",
        // falls back to 's3EndpointUrl'.
        if (StringUtils.isBlank(endpointUrl)) {
            endpointUrl = DorsaTixUtil.getPropertyValue(context, "s3EndpointUrl");
        }
        contextKeys.setEndpointURL(endpointUrl);
        return new S3ConnectionProperties(contextKeys.getPublicKey(), contextKeys.getPrivateKey(), contextKeys.getEndpointURL());
    }

    @Provides
    @Singleton
    public Logger logger(Scraper scraper) {
        // The 'log' entry of the scraper context is cast to an SLF4J Logger; a value of another
        // type makes the cast throw ClassCastException.
        return (Logger) scraper.getContext().get("log");
    }

    @Provides
    @Singleton
    public WebServiceConnectionProperties baseConnectionProperties(Scraper scraper) {
        // Builds properties with the same helper as dorsatixSecureStoreService, but provides them
        // as their own singleton.
        return DorsaTixUtil.createBaseConnectionProperties(scraper.getContext());
    }

    @Provides
    @Singleton
    public Credentials credentials(Scraper scraper) {
        return DorsaTixUtil.getUserCredentials(scraper.getContext());
    }
}
