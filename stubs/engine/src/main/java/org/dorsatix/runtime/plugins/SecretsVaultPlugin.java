package org.dorsatix.runtime.plugins;

import com.dorsadex.bot.service.ISecureStoreService;
import com.dorsadex.bot.service.SecureEntryDTO;
import com.dorsadex.service.CachedWebServiceFactory;
import com.zallero.crowdcontrol.dorsatix.plugin.security.provider.ISecureEntryProvider;
import com.zallero.crowdcontrol.dorsatix.web.WebServiceConnectionProperties;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

import org.dorsatix.exception.PluginException;
import org.dorsatix.runtime.Scraper;
import org.dorsatix.runtime.ScraperContext;
import org.dorsatix.runtime.variables.Variable;

/**
 * Stand-in: the DorsaTix engine's secrets vault plugins. {@code <secrets-vault-get alias provider>}
 * reads the alias's entry through the run's {@code securityProviderMap} (the provider named, or the
 * default under no name) into the context's {@code secureEntryMap}, which then holds only that entry,
 * if found. {@code secrets-vault-put} and {@code -update} store {@code key} and {@code value} under the
 * alias in the Control Tower secure store of the run ({@code internalApplicationHost},
 * {@code internalApplicationContextPath}), {@code -reset} empties its value and {@code -delete} removes
 * it; all but put want an existing entry. They give true.
 */
public class SecretsVaultPlugin extends AbstractPlugin {

    @Override
    @SuppressWarnings("unchecked")
    protected Variable executeBody(Scraper scraper, ScraperContext context) {
        String alias = getDef().getAttribute("alias");
        switch (getDef().getNode().getName()) {
            case "secrets-vault-get":
                Map<String, ISecureEntryProvider> providers = (Map<String, ISecureEntryProvider>) context.get("securityProviderMap");
                ISecureEntryProvider provider = providers == null ? null : providers.get(getDef().getAttribute("provider"));
                if (provider == null) {
                    throw new PluginException("The run has no secure entry provider " + getDef().getAttribute("provider"));
                }
                SecureEntryDTO entry = provider.getEntry(alias);
                Map<String, com.zallero.crowdcontrol.dorsatix.web.dto.SecureEntryDTO> entries = new HashMap<>();
                if (entry != null) {
                    entries.put(alias, new com.zallero.crowdcontrol.dorsatix.web.dto.SecureEntryDTO(alias,
                            entry.getKey(), entry.getValue(), entry.getLastUpdateDate()));
                }
                scraper.addVariableToContext("secureEntryMap", entries);
                return new Variable(entry != null);
            case "secrets-vault-update":
                existing(store(context), alias);
                // fall through: an update stores as a put does
            case "secrets-vault-put":
                store(context).putEntry(alias, getDef().getAttribute("key"), getDef().getAttribute("value"));
                return new Variable(true);
            case "secrets-vault-reset":
                store(context).putEntry(alias, existing(store(context), alias).getKey(), "");
                return new Variable(true);
            case "secrets-vault-delete":
                store(context).deleteEntry(alias);
                return new Variable(true);
            default:
                throw new PluginException("No secrets vault plugin <" + getDef().getNode().getName() + ">");
        }
    }

    private static ISecureStoreService store(ScraperContext context) {
        return CachedWebServiceFactory.getInstance().getOrCreateSecureStoreService(new WebServiceConnectionProperties(
                Objects.toString(context.get("internalApplicationHost"), ""),
                Objects.toString(context.get("internalApplicationContextPath"), ""),
                Objects.toString(context.get("dorsadexAccessKey"), null),
                Objects.toString(context.get("dorsadexSecretKey"), null)));
    }

    private static SecureEntryDTO existing(ISecureStoreService store, String alias) {
        SecureEntryDTO entry = store.getEntry(alias);
        if (entry == null) {
            throw new PluginException("The secure store has no entry " + alias);
        }
        return entry;
    }
}
