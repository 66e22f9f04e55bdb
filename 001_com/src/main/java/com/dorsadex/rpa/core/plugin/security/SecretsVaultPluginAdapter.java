package com.dorsadex.rpa.core.plugin.security;

import com.zallero.crowdcontrol.dorsatix.web.dto.SecureEntryDTO;

import java.util.Optional;

import javax.validation.constraints.NotNull;

/**
 * This interface allows tasks to use Secrets Vault API.
 */
public interface SecretsVaultPluginAdapter {

    /**
     * Stores the specified value in a Secrets Vault.
     *
     * @param alias
     * @param key
     * @param value
     * @return true if the operation was successful, false if not
     */
    Boolean putSecretsVault(@NotNull String alias, @NotNull String key, @NotNull String value);

    /**
     * Retrieves the secret value of the specified alias from a Secrets Vault using the given provider.
     *
     * @return an Optional object containing the secret value
     */
    Optional<SecureEntryDTO> getSecretsVault(@NotNull String alias, String provider);

    /**
     * Retrieves the secret value of the specified alias from a Secrets Vault.
     *
     * @param alias The alias of the secret
     * @return an Optional object containing the secret value
     */
    Optional<SecureEntryDTO> getSecretsVault(@NotNull String alias);

    /**
     * Deletes the specified alias from a Secrets Vault.
     *
     * @param alias
     * @return true if the operation was successful, false if not
     */
    Boolean deleteFromSecretsVault(@NotNull String alias);

    /**
     * Updates the specified key value pair in a Secrets Vault.
     *
     * @param alias
     * @param key
     * @param value
     * @return true if the operation was successful, false if not
     */
    Boolean updateSecretsVault(@NotNull String alias, @NotNull String key, @NotNull String value);

    /**
     * Resets the specified alias in a Secrets Vault.
     *
     * @param alias
     * @return true if the operation was successful, false if not
     */
    Boolean resetSecretsVault(@NotNull String alias);
}
