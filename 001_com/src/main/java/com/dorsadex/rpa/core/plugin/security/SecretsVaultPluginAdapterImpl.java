/*
 * Exposes Secrets Vault operations by building a single root XML node named after the vault plugin
 * operation, with the arguments as attributes, and running it through the base class executor.
 * Put, update, delete and reset go through executeSecretsVaultPlugin, which reads a Boolean from
 * the result and turns a PluginException into a logged false. Get does not use that helper. It
 * runs the node, lets any exception propagate, and then reads the entries from a runtime variable
 * named secureEntryMap rather than from the returned result.
 */
package com.dorsadex.rpa.core.plugin.security;

import com.zallero.crowdcontrol.dorsatix.web.dto.SecureEntryDTO;
import com.dorsadex.rpa.core.plugin.AbstractPluginAdapter;
import com.dorsadex.rpa.core.plugin.DorsaTixNodeExecutor;

import java.util.HashMap;
import java.util.Map;
import java.util.Optional;

import javax.validation.constraints.NotNull;

import org.dorsatix.definition.AdapterXmlNode;
import org.dorsatix.exception.PluginException;
import org.dorsatix.runtime.variables.Variable;

public class SecretsVaultPluginAdapterImpl extends AbstractPluginAdapter implements SecretsVaultPluginAdapter {
    private static final String SECRETS_VAULT_PUT_PLUGIN_NAME = "secrets-vault-put";
    private static final String KEY_XML_ATTR = "key";
    private static final String ALIAS_XML_ATTR = "alias";
    private static final String VALUE_XML_ATTR = "value";
    private static final String SECRETS_VAULT_GET = "secrets-vault-get";
    private static final String PROVIDER_XML_ATTR = "provider";
    private static final String SECURE_ENTRY_MAP = "secureEntryMap";
    private static final String SECRETS_VAULT_DELETE_PLUGIN_NAME = "secrets-vault-delete";
    private static final String SECRETS_VAULT_RESET_PLUGIN_NAME = "secrets-vault-reset";
    private static final String SECRETS_VAULT_UPDATE_PLUGIN_NAME = "secrets-vault-update";
    /**
     * The %s is filled with the name of the public method that failed, and the exception is passed
     * to the logger separately.
     */
    private static final String EXCEPTION_MSG = "Secrets Vault operation %s() failed and 'false' was returned.\n Exception: ";

    public SecretsVaultPluginAdapterImpl(@NotNull DorsaTixNodeExecutor dorsaTixNodeExecutor) {
        super(dorsaTixNodeExecutor);
    }


    @Override
    public Boolean putSecretsVault(@NotNull String alias, @NotNull String key, @NotNull String value) {
        // All three values are checked, alias first, before any node is built.
        checkAllInputData(alias, key, value);
        Map<String, String> parameters = new HashMap<>(3);
        parameters.put(KEY_XML_ATTR, key);
        parameters.put(ALIAS_XML_ATTR, alias);
        parameters.put(VALUE_XML_ATTR, value);
        return executeSecretsVaultPlugin(SECRETS_VAULT_PUT_PLUGIN_NAME, parameters);
    }

    private Boolean executeSecretsVaultPlugin(String plugin, Map<String, String> parameters) {
        try {
            AdapterXmlNode.RootXmlNode node = AdapterXmlNode.createRootNode(plugin, parameters);
            // A result whose wrapped object is null yields a null Boolean, not false; only a
            // PluginException is turned into false.
            return (Boolean) executeXmlPlugin(node).getWrappedObject();
        } catch (PluginException e) {
            // index 2 is the public adapter method that called this helper
            StackTraceElement[] stackTrace = Thread.currentThread().getStackTrace();
            log.warn(String.format(EXCEPTION_MSG, stackTrace[2].getMethodName()), e);
            return false;
        }
    }

    private void checkAllInputData(String alias, String key, String value) {
        validateNotBlankStringStandardMessage(ALIAS_XML_ATTR, alias);
        validateNotBlankStringStandardMessage(KEY_XML_ATTR, key);
        validateNotBlankStringStandardMessage(VALUE_XML_ATTR, value);
    }

    @Override
    public Optional<SecureEntryDTO> getSecretsVault(@NotNull String alias, String provider) {
        validateNotBlankStringStandardMessage(ALIAS_XML_ATTR, alias);
        Map<String, String> parameters = new HashMap<>(2);
        parameters.put(ALIAS_XML_ATTR, alias);
        // The provider may be null, as the one-argument overload passes it; it is put into the map
        // either way.
        parameters.put(PROVIDER_XML_ATTR, provider);
        AdapterXmlNode.RootXmlNode adapterXmlNode = AdapterXmlNode.createRootNode(SECRETS_VAULT_GET, parameters);
        // The returned variable is ignored because the plugin's output is read from the shared
        // secureEntryMap variable, so this call must come before getSecureEntryMap.
        executeXmlPlugin(adapterXmlNode);
        // An alias missing from the map gives an empty Optional, since map turns a null lookup
        // into empty.
        return getSecureEntryMap().map(e -> e.get(alias));
    }

    @Override
    public Optional<SecureEntryDTO> getSecretsVault(@NotNull String alias) {
        return getSecretsVault(alias, null);
    }

    @Override
    public Boolean deleteFromSecretsVault(@NotNull String alias) {
        validateNotBlankStringStandardMessage(ALIAS_XML_ATTR, alias);
        Map<String, String> parameters = new HashMap<>(1);
        parameters.put(ALIAS_XML_ATTR, alias);
        return executeSecretsVaultPlugin(SECRETS_VAULT_DELETE_PLUGIN_NAME, parameters);
    }

    @Override
    public Boolean updateSecretsVault(@NotNull String alias, @NotNull String key, @NotNull String value) {
        checkAllInputData(alias, key, value);
        Map<String, String> parameters = new HashMap<>(3);
        parameters.put(KEY_XML_ATTR, key);
        parameters.put(ALIAS_XML_ATTR, alias);
        parameters.put(VALUE_XML_ATTR, value);
        // Same parameters as put; only the plugin name differs.
        return executeSecretsVaultPlugin(SECRETS_VAULT_UPDATE_PLUGIN_NAME, parameters);
    }

    @Override
    public Boolean resetSecretsVault(@NotNull String alias) {
        validateNotBlankStringStandardMessage(ALIAS_XML_ATTR, alias);
        Map<String, String> parameters = new HashMap<>(1);
        parameters.put(ALIAS_XML_ATTR, alias);
        return executeSecretsVaultPlugin(SECRETS_VAULT_RESET_PLUGIN_NAME, parameters);
    }


    /**
     * Empty when the variable is missing or wraps null. The unchecked cast assumes the wrapped
     * value is a map from alias to entry.
     */
    Optional<Map<String, SecureEntryDTO>> getSecureEntryMap(){
        Variable var = sys.getVar(SECURE_ENTRY_MAP);
        return var != null ? Optional.ofNullable((Map<String, SecureEntryDTO>) var.getWrappedObject()) : Optional.empty();
    }
}
