package org.dorsatix.exception;

/**
 * Stand-in: the DorsaTix engine's failure of a plugin run.
 */
public class PluginException extends RuntimeException {

    public PluginException(String message) {
        super(message);
    }

    public PluginException(String message, Throwable cause) {
        super(message, cause);
    }
}
