package com.dorsadex.odf2.service.vault;

/**
 * Secrets of the run, kept in the platform's secure store.
 */
public interface SecretsVaultService {
}
