/*
 * Maps a PluginsEnum value to a new adapter sharing this factory's executor, so every adapter runs
 * its nodes in the same scraper context.
 */
package com.dorsadex.rpa.core.plugin;

import com.dorsadex.rpa.core.plugin.s3.S3PluginDorsatixAdapter;
import com.dorsadex.rpa.core.plugin.security.SecretsVaultPluginAdapterImpl;

import javax.inject.Inject;

/**
 * Makes the adapters of DorsaTix plugins for the current run, a new one on each call.
 */
public class PluginAdapterFactory {
    private final DorsaTixNodeExecutor dorsaTixNodeExecutor;

    @Inject
    public PluginAdapterFactory(DorsaTixNodeExecutor dorsaTixNodeExecutor) {
        this.dorsaTixNodeExecutor = dorsaTixNodeExecutor;
    }

    /**
     * @return an {@code S3PluginAdapter} for S3, a {@code SecretsVaultPluginAdapter} for SECRETS_VAULT
     */
    public Object getPluginAdapter(PluginsEnum plugin) {
        switch (plugin) {
            case S3:
                return new S3PluginDorsatixAdapter(dorsaTixNodeExecutor);
            case SECRETS_VAULT:
                return new SecretsVaultPluginAdapterImpl(dorsaTixNodeExecutor);
            // Reached only by an enum constant that has no case here.
            default:
                throw new IllegalArgumentException("No adapter for " + plugin);
        }
    }

    public enum PluginsEnum {
        S3,
        SECRETS_VAULT
    }
}
