/*
 * Lombok bean for the proxy settings.
 */
package com.zallero.crowdcontrol.dorsatix;

import lombok.Data;

/**
 * The HTTP proxy of a task item; the credentials are optional.
 */
@Data
public class ProxySettingsDto {
    private String server;
    private Integer port;
    private String username;
    private String password;

    /**
     * A null server and an empty server both count as undefined, but a string of spaces counts as
     * defined.
     */
    public boolean isServerDefined() {
        return server != null && !server.isEmpty();
    }
}
