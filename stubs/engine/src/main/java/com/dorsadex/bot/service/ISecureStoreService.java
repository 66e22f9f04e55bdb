package com.dorsadex.bot.service;

/**
 * Stand-in: the platform's client of the Control Tower secure store.
 */
public interface ISecureStoreService {

    /**
     * Null when the store has no entry under the alias.
     */
    SecureEntryDTO getEntry(String alias);

    /**
     * Stores the key and value under the alias, in place of the entry it had.
     */
    void putEntry(String alias, String key, String value);

    /**
     * Throws IllegalStateException when the store has no entry under the alias.
     */
    void deleteEntry(String alias);
}
