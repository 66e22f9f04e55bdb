package com.dorsadex.odf2.core.dorsatix.service.vault;

import com.dorsadex.bot.service.ISecureStoreService;
import com.zallero.crowdcontrol.dorsatix.plugin.security.provider.ISecureEntryProvider;

/**
 * Reads secure entries through the run's entry provider, over the Control Tower secure store.
 */
public class OdfSecretsVaultService implements SecretsVaultService {

    private final ISecureStoreService secureStoreService;
    private final ISecureEntryProvider entryProvider;

    public OdfSecretsVaultService(ISecureStoreService secureStoreService, ISecureEntryProvider entryProvider) {
        this.secureStoreService = secureStoreService;
        this.entryProvider = entryProvider;
    }
}
