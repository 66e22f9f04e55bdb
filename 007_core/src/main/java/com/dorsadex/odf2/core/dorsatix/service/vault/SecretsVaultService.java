package com.dorsadex.odf2.core.dorsatix.service.vault;

/**
 * Secrets of the run, kept in the platform's secure store.
 */
public interface SecretsVaultService {
}
