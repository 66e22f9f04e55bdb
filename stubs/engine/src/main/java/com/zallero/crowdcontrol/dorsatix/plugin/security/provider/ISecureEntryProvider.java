package com.zallero.crowdcontrol.dorsatix.plugin.security.provider;

import com.dorsadex.bot.service.SecureEntryDTO;

/**
 * Stand-in: the bot runtime's source of secure entries for the bot's secrets vault.
 */
public interface ISecureEntryProvider {

    /**
     * Null when the source has no entry under the alias.
     */
    SecureEntryDTO getEntry(String alias);
}
