/*
 * Holds no values; the private constructor means instances come only from newInstance.
 */
package com.dorsadex.mfw.bridge.hooks;

/**
 * Settings the input hooks are enabled with.
 */
public class HooksSettings {
    private HooksSettings() {
    }

    /**
     * @return the default settings
     */
    public static HooksSettings newInstance() {
        return new HooksSettings();
    }
}
