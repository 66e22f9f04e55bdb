package com.dorsadex.mfw.bridge;

/**
 * Stand-in: the Windows clipboard, as text in memory.
 */
final class NativeClipboard {
    private static volatile String content;

    private NativeClipboard() {
    }

    static String get() {
        return content;
    }

    static boolean put(String value) {
        content = value;
        return true;
    }
}
