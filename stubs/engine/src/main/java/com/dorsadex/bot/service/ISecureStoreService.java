package com.dorsadex.bot.service;

/**
 * Stand-in: the platform's client of the Control Tower secure store.
 */
public interface ISecureStoreService {

    /**
     * Null when the store has no entry under the alias.
     */
    SecureEntryDTO getEntry(String alias);
}
