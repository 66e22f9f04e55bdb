package com.dorsadex.workspace.client.shared.service;

import com.dorsadex.workspace.client.shared.config.WorkspaceConnectionProperties;

/**
 * Stand-in: the Workspace API client of one tenant.
 */
public class WorkspaceClientService {
    private final WorkspaceConnectionProperties connectionProperties;
    private final TenantResolver tenantResolver;

    public WorkspaceClientService(WorkspaceConnectionProperties connectionProperties, TenantResolver tenantResolver) {
        this.connectionProperties = connectionProperties;
        this.tenantResolver = tenantResolver;
    }
}
