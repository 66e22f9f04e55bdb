/*
 * Looks up a secret by alias through the secrets-vault plugin adapter and copies it into the
 * bot-side SecureEntryDTO, returning null when the vault has no entry. The constructor picks the
 * logger and fetches the adapter once, and each lookup then reuses that adapter.
 */
package com.dorsadex.rpa.core.security;

import com.dorsadex.bot.service.SecureEntryDTO;
import com.dorsadex.rpa.core.plugin.PluginAdapterFactory;
import com.dorsadex.rpa.core.plugin.security.SecretsVaultPluginAdapter;

import groovy.lang.Binding;

import java.util.Optional;

import javax.annotation.Nullable;
import javax.inject.Inject;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Deprecated
public class SecurityUtils {
    private final Logger logger;
    private final SecretsVaultPluginAdapter secretsVaultPluginAdapter;

    @Inject
    public SecurityUtils(final Binding binding,
                         final PluginAdapterFactory pluginAdapterFactory) {
        // When the Groovy binding defines "log", that object is cast to Logger and used. Otherwise
        // a logger named after the runtime class is created.
        if (binding.hasVariable("log")) {
            logger = (Logger) binding.getVariable("log");
        } else {
            logger = LoggerFactory.getLogger(this.getClass());
        }
        // The factory returns a general adapter, which is cast to the vault type once per
        // instance.
        secretsVaultPluginAdapter = (SecretsVaultPluginAdapter) pluginAdapterFactory
                .getPluginAdapter(PluginAdapterFactory.PluginsEnum.SECRETS_VAULT);
    }

    @Nullable
    public SecureEntryDTO getSecureEntry(final String aliasString) {
        // Two DTO classes share a simple name, so the vault's one is fully qualified. Alias, key,
        // value and last update date are copied field by field into the bot-side one.
        final Optional<com.zallero.crowdcontrol.dorsatix.web.dto.SecureEntryDTO> vaultEntry = secretsVaultPluginAdapter.getSecretsVault(aliasString);
        if (vaultEntry.isPresent()) {
            final com.zallero.crowdcontrol.dorsatix.web.dto.SecureEntryDTO secureEntryDTO = vaultEntry.get();
            return new SecureEntryDTO(secureEntryDTO.getAlias(), secureEntryDTO.getKey(), secureEntryDTO.getValue(), secureEntryDTO.getLastUpdateDate());
        } else {
            // An absent vault entry becomes null rather than an empty Optional, which is why the
            // method is marked @Nullable.
            return null;
        }
    }
}
