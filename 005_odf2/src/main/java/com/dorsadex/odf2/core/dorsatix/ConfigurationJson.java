/*
 * An immutable Lombok value wrapping the configuration's settings as one unparsed JSON string.
 */
package com.dorsadex.odf2.core.dorsatix;

import lombok.Value;

/**
 * The settings of the configuration instance, as JSON.
 */
@Value
public class ConfigurationJson {
    String json;
}
