/*
 * Runs the secrets vault against a ControlTowerServer that is started once for the class. One
 * secure store provider is registered under the null key, and the engine run receives the tower's
 * URL and that provider map as context variables. The vault plugin adapter and SecurityUtils are
 * both built from the same plugin adapter factory. The test walks one entry through put, read,
 * update, reset and delete, then checks that deletes and updates that fail report false and that a
 * blank key is refused.
 */
package com.dorsadex.rpa.core.security;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.dorsadex.bot.service.SecureEntryDTO;
import com.dorsadex.rpa.core.EngineRun;
import com.dorsadex.rpa.core.plugin.PluginAdapterFactory;
import com.dorsadex.rpa.core.plugin.security.SecretsVaultPluginAdapter;
import com.dorsadex.service.CachedWebServiceFactory;
import com.dorsadex.standin.controltower.ControlTowerServer;
import com.zallero.crowdcontrol.dorsatix.plugin.security.provider.ISecureEntryProvider;
import com.zallero.crowdcontrol.dorsatix.plugin.security.provider.SecureStoreProvider;
import com.zallero.crowdcontrol.dorsatix.web.WebServiceConnectionProperties;

import groovy.lang.Binding;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class SecurityUtilsTest {

    private static final ControlTowerServer CONTROL_TOWER = new ControlTowerServer();

    @BeforeAll
    static void startControlTower() throws Exception {
        CONTROL_TOWER.start(0);
    }

    @AfterAll
    static void stopControlTower() {
        CONTROL_TOWER.stop();
    }

    @Test
    void storesReadsUpdatesResetsAndDeletesVaultEntries() {
        Map<String, ISecureEntryProvider> providers = new HashMap<>();
        // The secure store service comes from the shared cached factory and is built for the
        // tower's URL.
        providers.put(null, new SecureStoreProvider(CachedWebServiceFactory.getInstance()
                .getOrCreateSecureStoreService(new WebServiceConnectionProperties(CONTROL_TOWER.url(), "", null, null))));
        PluginAdapterFactory factory = new PluginAdapterFactory(EngineRun.start(Map.of("internalApplicationHost",
                CONTROL_TOWER.url(), "internalApplicationContextPath", "", "securityProviderMap", providers)));
        SecretsVaultPluginAdapter vault = (SecretsVaultPluginAdapter) factory.getPluginAdapter(PluginAdapterFactory.PluginsEnum.SECRETS_VAULT);
        SecurityUtils security = new SecurityUtils(new Binding(), factory);

        assertTrue(vault.putSecretsVault("erp", "ap-bot", "s3cret"));
        SecureEntryDTO entry = security.getSecureEntry("erp");
        assertEquals(List.of("ap-bot", "s3cret"), List.of(entry.getKey(), entry.getValue()));
        assertTrue(vault.updateSecretsVault("erp", "ap-bot", "n3w"));
        assertEquals("n3w", vault.getSecretsVault("erp").get().getValue());
        assertTrue(vault.resetSecretsVault("erp"));
        // After a reset the entry still exists, but its value reads as empty.
        assertEquals("", security.getSecureEntry("erp").getValue());
        assertTrue(vault.deleteFromSecretsVault("erp"));
        // After the delete, the lookup gives null rather than throwing.
        assertNull(security.getSecureEntry("erp"));

        // A second delete of the same name, and an update of a name that no longer exists, both
        // report false instead of throwing.
        assertFalse(vault.deleteFromSecretsVault("erp"));
        assertFalse(vault.updateSecretsVault("erp", "ap-bot", "n3w"));
        // An entry key of only whitespace is rejected with an exception rather than a false
        // result.
        assertThrows(IllegalArgumentException.class, () -> vault.putSecretsVault("erp", " ", "v"));
    }
}
