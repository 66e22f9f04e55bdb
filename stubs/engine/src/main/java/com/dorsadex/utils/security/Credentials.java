package com.dorsadex.utils.security;

import lombok.AllArgsConstructor;
import lombok.Getter;

/**
 * Stand-in: the platform's user credentials.
 */
@Getter
@AllArgsConstructor
public class Credentials {
    private final String username;
    private final String password;
}
