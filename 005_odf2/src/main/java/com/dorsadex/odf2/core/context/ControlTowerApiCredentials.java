/*
 * An immutable Lombok value holding the tenant and login that Control Tower API calls use.
 */
package com.dorsadex.odf2.core.context;

import lombok.Value;

/**
 * As whom the bot calls the Control Tower API.
 */
@Value
public class ControlTowerApiCredentials {
    String tenantId;
    String username;
    String password;
}
