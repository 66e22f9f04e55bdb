/*
 * Only move sets the shared cursor, and click and press activate the top window under it; each
 * call reports a mouse event and returns true unless clickAtControl finds no control rectangle.
 */
package com.dorsadex.mfw.bridge;

import com.dorsadex.mfw.model.dto.PointDTO;
import com.dorsadex.mfw.model.dto.RectangleDTO;

/**
 * Stand-in: the native mouse calls. Keeps the cursor; a click activates the window under it unless
 * that window is non-interactable.
 */
final class NativeMouse {
    private static int x;
    private static int y;

    private NativeMouse() {
    }

    static synchronized boolean click(int button, int clicks, int modifiers) {
        StandInDesktop.at(x, y).filter(w -> !w.nonInteractable).ifPresent(w -> StandInDesktop.activate(w.hWnd));
        return event();
    }

    static boolean clickAtControl(long hWnd, String metaId, int button, int clicks, int modifiers) {
        RectangleDTO rect = NativeComponent.getRect(hWnd, metaId);
        return rect != null
            && clickAtPoint(button, clicks, rect.getX() + rect.getWidth() / 2, rect.getY() + rect.getHeight() / 2, modifiers);
    }

    static synchronized boolean clickAtPoint(int button, int clicks, int x, int y, int modifiers) {
        return move(x, y) && click(button, clicks, modifiers);
    }

    /**
     * A press activates the window under the cursor, as a click does.
     */
    static boolean press(int button) {
        return click(button, 0, 0);
    }

    static boolean pressAtPoint(int button, int x, int y) {
        return clickAtPoint(button, 0, x, y, 0);
    }

    static boolean release(int button) {
        return event();
    }

    static boolean releaseAtPoint(int button, int x, int y) {
        return move(x, y) && release(button);
    }

    static synchronized boolean move(int x, int y) {
        NativeMouse.x = x;
        NativeMouse.y = y;
        return event();
    }

    static boolean wheelUp(int times) {
        return event();
    }

    static boolean wheelDown(int times) {
        return event();
    }

    static synchronized PointDTO getPosition() {
        return new PointDTO(x, y);
    }

    private static boolean event() {
        NativeHooks.report("mouse");
        return true;
    }
}
