package com.dorsadex.odf2.service.vault;

import com.dorsadex.bot.service.ISecureStoreService;

/**
 * Reads secure entries from the Control Tower secure store.
 */
public class OdfSecretsVaultService implements SecretsVaultService {

    private final ISecureStoreService secureStoreService;

    public OdfSecretsVaultService(ISecureStoreService secureStoreService) {
        this.secureStoreService = secureStoreService;
    }
}
