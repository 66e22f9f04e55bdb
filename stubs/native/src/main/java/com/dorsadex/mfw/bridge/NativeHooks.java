package com.dorsadex.mfw.bridge;

import com.dorsadex.mfw.bridge.hooks.HooksSettings;
import com.dorsadex.mfw.bridge.hooks.statistics.StatsBank;

/**
 * Stand-in: the global input hooks. While enabled, every mouse and keyboard call of the stand-in
 * desktop is reported to the StatsBank.
 */
final class NativeHooks {
    private static volatile boolean enabled;

    private NativeHooks() {
    }

    /**
     * Nothing to load here.
     */
    static void preInitialize() {
    }

    static void enable(HooksSettings settings) {
        enabled = true;
    }

    static void disable() {
        enabled = false;
    }

    static boolean isEnabled() {
        return enabled;
    }

    static void report(String kind) {
        if (enabled) {
            StatsBank.getInstance().record(kind);
        }
    }
}
