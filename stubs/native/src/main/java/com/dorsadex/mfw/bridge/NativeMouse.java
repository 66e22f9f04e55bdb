package com.dorsadex.mfw.bridge;

import com.dorsadex.mfw.model.dto.PointDTO;
import com.dorsadex.mfw.model.dto.RectangleDTO;

import java.util.HashSet;
import java.util.Set;

/**
 * Stand-in: the native mouse calls. Keeps the cursor and the held buttons; a click activates the
 * window under the cursor unless it is non-interactable.
 */
final class NativeMouse {
    private static final Set<Integer> PRESSED = new HashSet<>();
    private static int x;
    private static int y;

    private NativeMouse() {
    }

    static synchronized boolean click(final int button, final int clicks, final int modifiers) {
        NativeHooks.report("mouse");
        StandInDesktop.at(x, y).filter(w -> !w.nonInteractable).ifPresent(w -> StandInDesktop.activate(w.hWnd));
        return true;
    }

    static boolean clickAtControl(final long hWnd, final String metaId, final int button, final int clicks, final int modifiers) {
        final RectangleDTO rect = NativeComponent.getRect(hWnd, metaId);
        return rect != null
            && clickAtPoint(button, clicks, rect.getX() + rect.getWidth() / 2, rect.getY() + rect.getHeight() / 2, modifiers);
    }

    static synchronized boolean clickAtPoint(final int button, final int clicks, final int x, final int y, final int modifiers) {
        return move(x, y) && click(button, clicks, modifiers);
    }

    static synchronized boolean press(final int button) {
        NativeHooks.report("mouse");
        return PRESSED.add(button);
    }

    static synchronized boolean pressAtPoint(final int button, final int x, final int y) {
        return move(x, y) && press(button);
    }

    static synchronized boolean release(final int button) {
        NativeHooks.report("mouse");
        return PRESSED.remove(button);
    }

    static synchronized boolean releaseAtPoint(final int button, final int x, final int y) {
        return move(x, y) && release(button);
    }

    static synchronized boolean move(final int x, final int y) {
        NativeHooks.report("mouse");
        NativeMouse.x = x;
        NativeMouse.y = y;
        return true;
    }

    static boolean wheelUp(final int times) {
        NativeHooks.report("mouse");
        return true;
    }

    static boolean wheelDown(final int times) {
        NativeHooks.report("mouse");
        return true;
    }

    static synchronized PointDTO getPosition() {
        return new PointDTO(x, y);
    }
}
