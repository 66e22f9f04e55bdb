/*
 * Adapts the older generation's vault service to this generation's interface; the one secure store
 * service reaches the superclass both directly and through a SecureStoreProvider built on it.
 */
package com.dorsadex.odf2.service.vault;

import com.dorsadex.bot.service.ISecureStoreService;
import com.zallero.crowdcontrol.dorsatix.plugin.security.provider.SecureStoreProvider;

/**
 * Reads secure entries from the Control Tower secure store.
 */
public class OdfSecretsVaultService extends com.dorsadex.odf2.core.dorsatix.service.vault.OdfSecretsVaultService
        implements SecretsVaultService {

    public OdfSecretsVaultService(ISecureStoreService secureStoreService) {
        super(secureStoreService, new SecureStoreProvider(secureStoreService));
    }
}
