package com.dorsadex.utils.security;

import lombok.AllArgsConstructor;
import lombok.Getter;

/**
 * Stand-in: the platform's connection settings of a datastore database (JDBC url, user, password).
 */
@Getter
@AllArgsConstructor
public class DatabaseProperties {
    private final String url;
    private final String user;
    private final String password;
}
