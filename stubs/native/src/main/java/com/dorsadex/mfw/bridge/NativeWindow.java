/*
 * Each call on a handle looks it up on the in-memory desktop, so a handle that was closed, or
 * whose process has ended, reads as 0, null or false. kill and isResponding act on the window's
 * process rather than on the window, and the window itself disappears at the next lookup once that
 * process is gone. maximize fills the whole 1920 by 1080 screen from the origin and then
 * activates.
 */
package com.dorsadex.mfw.bridge;

import com.dorsadex.mfw.bridge.StandInDesktop.Window;
import com.dorsadex.mfw.model.dto.DimensionDTO;
import com.dorsadex.mfw.model.dto.PointDTO;
import com.dorsadex.mfw.model.dto.RectangleDTO;

import java.util.stream.Collectors;

/**
 * Stand-in: the native window calls, on the in-memory desktop of StandInDesktop.
 */
class NativeWindow {
    NativeWindow() {
    }

    static long[] enumerateWindows() {
        return StandInDesktop.windows().stream().mapToLong(w -> w.hWnd).toArray();
    }

    static String enumerateWindowsAsXml() {
        return StandInDesktop.windows().stream().map(w -> StandInDesktop.xml(w, false))
            .collect(Collectors.joining("", "<windows>", "</windows>"));
    }

    static long[] findWindowsBy(int pid) {
        return StandInDesktop.windows().stream().filter(w -> w.pid == pid).mapToLong(w -> w.hWnd).toArray();
    }

    static long findWindowBy(int pid) {
        long[] windows = findWindowsBy(pid);
        return windows.length == 0 ? 0 : windows[0];
    }

    static int getPid(long hWnd) {
        return StandInDesktop.read(hWnd, w -> w.pid, 0);
    }

    static byte[] getFavicon(long hWnd) {
        return StandInDesktop.read(hWnd, w -> NativeProcess.getFavicon(w.pid), null);
    }

    static String getAsXml(long hWnd, boolean includeChildren) {
        return StandInDesktop.read(hWnd, w -> StandInDesktop.xml(w, includeChildren), null);
    }

    static boolean activate(long hWnd) {
        return StandInDesktop.activate(hWnd);
    }

    static boolean activateEx(long hWnd, long timeout) {
        return activate(hWnd) && waitActive(hWnd, timeout);
    }

    static boolean isActive(long hWnd) {
        return hWnd != 0 && StandInDesktop.active() == hWnd;
    }

    static boolean waitActive(long hWnd, long timeout) {
        return StandInDesktop.await(() -> isActive(hWnd), timeout);
    }

    static boolean moveWindowAbove(long hWnd, long hWndTarget) {
        return StandInDesktop.moveAbove(hWnd, hWndTarget);
    }

    static boolean setNonInteractable(long hWnd, boolean enable) {
        return StandInDesktop.update(hWnd, w -> w.nonInteractable = enable);
    }

    static boolean isExists(long hWnd) {
        return StandInDesktop.window(hWnd).isPresent();
    }

    static boolean close(long hWnd) {
        return StandInDesktop.close(hWnd);
    }

    static boolean close(long hWnd, long timeout) {
        return close(hWnd) && waitClose(hWnd, timeout);
    }

    static boolean waitClose(long hWnd, long timeout) {
        return StandInDesktop.await(() -> !isExists(hWnd), timeout);
    }

    static boolean kill(long hWnd) {
        return StandInDesktop.read(hWnd, w -> ProcessHandle.of(w.pid).map(ProcessHandle::destroyForcibly).orElse(false), false);
    }

    static boolean isResponding(long hWnd) {
        return StandInDesktop.read(hWnd, w -> !NativeProcess.isSuspended(w.pid), false);
    }

    static String getTitle(long hWnd) {
        return StandInDesktop.read(hWnd, w -> w.title, null);
    }

    static String getClassName(long hWnd) {
        return StandInDesktop.read(hWnd, w -> StandInDesktop.WINDOW_CLASS, null);
    }

    /**
     * The desktop opens no owned windows, so a window is its own root owner.
     */
    static long getRootOwnerWindow(long hWnd) {
        return StandInDesktop.read(hWnd, w -> w.hWnd, 0L);
    }

    static long findWindowByPoint(int x, int y) {
        return StandInDesktop.at(x, y).map(w -> w.hWnd).orElse(0L);
    }

    static boolean maximize(long hWnd) {
        return move(hWnd, 0, 0, StandInDesktop.SCREEN_WIDTH, StandInDesktop.SCREEN_HEIGHT) && activate(hWnd);
    }

    static boolean minimize(long hWnd) {
        return StandInDesktop.update(hWnd, w -> w.minimized = true);
    }

    static PointDTO getPosition(long hWnd) {
        return StandInDesktop.read(hWnd, w -> new PointDTO(w.x, w.y), null);
    }

    static DimensionDTO getSize(long hWnd) {
        return StandInDesktop.read(hWnd, w -> new DimensionDTO(w.width, w.height), null);
    }

    static RectangleDTO getRect(long hWnd) {
        return StandInDesktop.read(hWnd, Window::rect, null);
    }

    static boolean setSize(long hWnd, int width, int height) {
        return StandInDesktop.update(hWnd, w -> {
            w.width = width;
            w.height = height;
        });
    }

    static boolean setPosition(long hWnd, int x, int y) {
        return StandInDesktop.update(hWnd, w -> {
            w.x = x;
            w.y = y;
        });
    }

    static boolean move(long hWnd, int x, int y, int width, int height) {
        return setPosition(hWnd, x, y) && setSize(hWnd, width, height);
    }

    /**
     * The desktop opens no dialogs.
     */
    static boolean isModalDialogWindow(long hWnd) {
        return false;
    }
}
