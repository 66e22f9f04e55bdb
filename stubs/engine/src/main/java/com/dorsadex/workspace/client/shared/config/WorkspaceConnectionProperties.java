package com.dorsadex.workspace.client.shared.config;

import lombok.Value;

/**
 * Stand-in: where the Workspace API client finds the workspace and the API.
 */
@Value
public class WorkspaceConnectionProperties {
    String workspacePath;
    String workspaceApiInternalHost;
}
