/*
 * Adapts the secure-store service to the ISecureEntryProvider interface. Each alias goes straight
 * to the service, and its answer is returned unchanged, with no caching or checks here.
 */
package com.zallero.crowdcontrol.dorsatix.plugin.security.provider;

import com.dorsadex.bot.service.ISecureStoreService;
import com.dorsadex.bot.service.SecureEntryDTO;

/**
 * The default source of secure entries: the Control Tower secure store.
 */
public class SecureStoreProvider implements ISecureEntryProvider {

    private final ISecureStoreService secureStoreService;

    public SecureStoreProvider(ISecureStoreService secureStoreService) {
        this.secureStoreService = secureStoreService;
    }

    @Override
    public SecureEntryDTO getEntry(String alias) {
        return secureStoreService.getEntry(alias);
    }
}
