/*
 * Busy means existing but stopped.
 */
package com.dorsadex.mfw.bridge;

/**
 * Stand-in: the SAP GUI window calls. There is no SAP GUI here; its windows are the windows of
 * StandInDesktop, with the calls of NativeWindow.
 */
final class SapGuiWindow extends NativeWindow {
    private SapGuiWindow() {
    }

    static boolean isBusy(long hWnd) {
        return isExists(hWnd) && !isResponding(hWnd);
    }
}
