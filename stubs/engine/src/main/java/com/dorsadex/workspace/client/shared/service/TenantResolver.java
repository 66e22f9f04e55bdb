package com.dorsadex.workspace.client.shared.service;

/**
 * Stand-in: tells the Workspace API client the tenant it works for.
 */
public interface TenantResolver {
    String getTenantId();
}
