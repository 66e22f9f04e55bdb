package com.dorsadex.odf2.core.dorsatix.service.vault;

import com.dorsadex.bot.service.SecureEntryDTO;

/**
 * Secrets of the run, kept in the platform's secure store.
 */
public interface SecretsVaultService {

    /**
     * Throws OdfException when no entry has the alias.
     */
    SecureEntryDTO getEntry(String alias);
}
