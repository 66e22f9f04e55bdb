package com.dorsadex.utils.security;

import lombok.AllArgsConstructor;
import lombok.Getter;

/**
 * Stand-in: the platform's user credentials.
 */
@Getter
@AllArgsConstructor
public class Credentials {
    private final String tenantId;
    private final String username;
    private final String password;

    /**
     * Credentials of no particular tenant.
     */
    public Credentials(String username, String password) {
        this(null, username, password);
    }
}
