package com.dorsadex.mfw.bridge;

/**
 * Stand-in: the SAP GUI window calls. There is no SAP GUI here; its windows are the windows of
 * StandInDesktop.
 */
final class SapGuiWindow {
    private SapGuiWindow() {
    }

    static String getAsXml(final long hWnd, final boolean includeChildren) {
        return NativeWindow.getAsXml(hWnd, includeChildren);
    }

    static boolean isBusy(final long hWnd) {
        return NativeWindow.isExists(hWnd) && !NativeWindow.isResponding(hWnd);
    }
}
