/*
 * Looks up a vault entry by asking the injected entry provider for the alias. A null answer
 * becomes an OdfException that names the alias, so callers never get null back.
 */
package com.dorsadex.odf2.core.dorsatix.service.vault;

import com.dorsadex.bot.service.ISecureStoreService;
import com.dorsadex.bot.service.SecureEntryDTO;
import com.dorsadex.odf2.core.OdfException;
import com.zallero.crowdcontrol.dorsatix.plugin.security.provider.ISecureEntryProvider;

import java.util.Optional;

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

    @Override
    public SecureEntryDTO getEntry(String alias) {
        // The alias is quoted in the message, so a blank alias still shows up as ''.
        return Optional.ofNullable(entryProvider.getEntry(alias))
                .orElseThrow(() -> new OdfException(String.format("Secrets vault has no entry '%s'", alias)));
    }
}
