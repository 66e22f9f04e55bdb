package com.dorsadex.mfw.bridge;

/**
 * Stand-in: the native keyboard calls. Typed text goes into the text control of the target window;
 * raw keys and characters give the same text here.
 */
final class NativeKeyboard {
    private NativeKeyboard() {
    }

    static boolean type(String text, boolean isRawKeys) {
        return typeToWindow(StandInDesktop.active(), text, isRawKeys);
    }

    static boolean typeToWindow(long hWnd, String text, boolean isRawKeys) {
        return typeToControl(hWnd, StandInDesktop.TEXT_ID, text, isRawKeys);
    }

    static boolean typeToControl(long hWnd, String metaId, String text, boolean isRawKeys) {
        NativeHooks.report("keyboard");
        return StandInDesktop.TEXT_ID.equals(metaId) && StandInDesktop.update(hWnd, w -> w.text.append(text));
    }
}
