/*
 * Registers the pool object factory, cache, secrets vault and workspace client with the injector.
 * The pool factory and cache are built from the Scraper's context, while the vault and workspace
 * client wrap services that other modules provide. Each provider is a singleton, so one instance
 * is shared per injector.
 */
package com.dorsadex.odf2.service;

import com.zallero.crowdcontrol.dorsatix.plugin.cache.CacheHolder;
import com.zallero.crowdcontrol.dorsatix.plugin.cache.CacheHolderFactory;
import com.dorsadex.bot.service.ISecureStoreService;
import com.dorsadex.odf2.commons.OdfCommonsModule;
import com.dorsadex.odf2.core.cdi.OdfModule;
import com.dorsadex.odf2.core.cdi.Requires;
import com.dorsadex.odf2.service.pool.PoolObjectFactory;
import com.dorsadex.odf2.service.pool.DorsatixPoolObjectFactory;
import com.dorsadex.odf2.service.s3.S3Module;
import com.dorsadex.odf2.service.vault.OdfSecretsVaultService;
import com.dorsadex.odf2.service.vault.SecretsVaultService;
import com.dorsadex.workspace.client.shared.config.WorkspaceConnectionProperties;
import com.dorsadex.workspace.client.shared.service.TenantResolver;
import com.dorsadex.workspace.client.shared.service.WorkspaceClientService;

import javax.inject.Singleton;

import org.codejargon.feather.Provides;
import org.dorsatix.runtime.Scraper;

/**
 * Needs the ISecureStoreService, WorkspaceConnectionProperties and TenantResolver that
 * DorsaTixIntegrationModule provides in the same injector.
 */
@Requires({OdfCommonsModule.class, S3Module.class})
public class ControlTowerServicesModule implements OdfModule {

    @Provides
    @Singleton
    public PoolObjectFactory poolObjectBuilder(Scraper scraper) {
        return new DorsatixPoolObjectFactory(scraper);
    }

    @Provides
    @Singleton
    public CacheService cacheService(Scraper scraper) {
        // The cache holder comes from the scraper context, so the cache is tied to the current
        // run's context.
        CacheHolder cacheHolder = new CacheHolderFactory(scraper.getContext()).get();

        return new CacheService(cacheHolder);
    }

    @Provides
    @Singleton
    public SecretsVaultService secureStoreService(ISecureStoreService secureStoreService) {
        return new OdfSecretsVaultService(secureStoreService);
    }

    @Provides
    @Singleton
    public WorkspaceClientService workspaceClientService(WorkspaceConnectionProperties workspaceProperties, TenantResolver tenantIdResolver) {
        // The workspace client is built from the workspace properties and the tenant resolver.
        return new WorkspaceClientService(workspaceProperties, tenantIdResolver);
    }

}
