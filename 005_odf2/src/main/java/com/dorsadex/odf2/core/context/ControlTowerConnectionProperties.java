/*
 * An immutable Lombok value pairing the Control Tower host with the application's path on it.
 */
package com.dorsadex.odf2.core.context;

import lombok.Value;

/**
 * Where the bot reaches Control Tower: its host and the application's path on it.
 */
@Value
public class ControlTowerConnectionProperties {
    String webServiceHost;
    String webServiceUrl;
}
