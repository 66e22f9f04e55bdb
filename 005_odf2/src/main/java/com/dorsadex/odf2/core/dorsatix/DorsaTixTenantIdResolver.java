/*
 * Satisfies the workspace client's TenantResolver with the tenant id held in the bot's Control
 * Tower credentials.
 */
package com.dorsadex.odf2.core.dorsatix;

import com.dorsadex.odf2.core.context.ControlTowerApiCredentials;
import com.dorsadex.workspace.client.shared.service.TenantResolver;

/**
 * The tenant of the bot's Control Tower user.
 */
public class DorsaTixTenantIdResolver implements TenantResolver {

    private final ControlTowerApiCredentials apiCredentials;

    public DorsaTixTenantIdResolver(ControlTowerApiCredentials apiCredentials) {
        this.apiCredentials = apiCredentials;
    }

    @Override
    public String getTenantId() {
        // Read on every call from the credentials given at construction; a null tenant id is
        // passed through as is.
        return apiCredentials.getTenantId();
    }
}
