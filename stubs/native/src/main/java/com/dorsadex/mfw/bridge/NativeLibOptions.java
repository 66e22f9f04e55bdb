/*
 * Every set succeeds; an unset name reads as null.
 */
package com.dorsadex.mfw.bridge;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in: the options of the native library, by name, in memory.
 */
final class NativeLibOptions {
    private static final Map<String, String> OPTIONS = Collections.synchronizedMap(new HashMap<>());

    private NativeLibOptions() {
    }

    static boolean set(String name, String value) {
        OPTIONS.put(name, value);
        return true;
    }

    static String get(String name) {
        return OPTIONS.get(name);
    }
}
