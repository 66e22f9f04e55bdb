package com.dorsadex.mfw.bridge;

import com.dorsadex.mfw.bridge.StandInDesktop.Window;
import com.dorsadex.mfw.model.dto.ComponentDTO;
import com.dorsadex.mfw.model.dto.DimensionDTO;
import com.dorsadex.mfw.model.dto.PointDTO;
import com.dorsadex.mfw.model.dto.RectangleDTO;

/**
 * Stand-in: the native UI control calls, on the text control that each window of StandInDesktop holds.
 */
class NativeComponent {
    NativeComponent() {
    }

    static ComponentDTO get(long hWnd, String metaId) {
        return StandInDesktop.readText(hWnd, metaId, Window::component, null);
    }

    static ComponentDTO getByPoint(long hWnd, int screenX, int screenY) {
        return StandInDesktop.read(hWnd, w -> w.textContains(screenX, screenY) ? w.component() : null, null);
    }

    static String getText(long hWnd, String metaId) {
        return StandInDesktop.readText(hWnd, metaId, w -> w.text.toString(), null);
    }

    static boolean setText(long hWnd, String metaId, String value) {
        return StandInDesktop.TEXT_ID.equals(metaId) && StandInDesktop.update(hWnd, w -> w.text.replace(0, w.text.length(), value));
    }

    static boolean focus(long hWnd, String metaId) {
        return isExists(hWnd, metaId) && StandInDesktop.activate(hWnd);
    }

    static String getName(long hWnd, String metaId) {
        return StandInDesktop.readText(hWnd, metaId, w -> w.component().getName(), null);
    }

    static String getClassName(long hWnd, String metaId) {
        return StandInDesktop.readText(hWnd, metaId, w -> w.component().getClassName(), null);
    }

    /**
     * @return the position within the window
     */
    static PointDTO getPosition(long hWnd, String metaId) {
        return StandInDesktop.readText(hWnd, metaId, w -> {
            RectangleDTO rect = w.component().getRect();
            return new PointDTO(rect.getX() - w.x, rect.getY() - w.y);
        }, null);
    }

    static PointDTO getPositionOnScreen(long hWnd, String metaId) {
        RectangleDTO rect = getRect(hWnd, metaId);
        return rect == null ? null : new PointDTO(rect.getX(), rect.getY());
    }

    static DimensionDTO getSize(long hWnd, String metaId) {
        RectangleDTO rect = getRect(hWnd, metaId);
        return rect == null ? null : new DimensionDTO(rect.getWidth(), rect.getHeight());
    }

    static RectangleDTO getRect(long hWnd, String metaId) {
        return StandInDesktop.readText(hWnd, metaId, w -> w.component().getRect(), null);
    }

    static boolean isExists(long hWnd, String metaId) {
        return StandInDesktop.readText(hWnd, metaId, w -> true, false);
    }

    static boolean isDisplayed(long hWnd, String metaId) {
        return StandInDesktop.readText(hWnd, metaId, w -> !w.minimized, false);
    }

    static boolean isEnabled(long hWnd, String metaId) {
        return StandInDesktop.readText(hWnd, metaId, w -> !w.nonInteractable, false);
    }

    /**
     * A text control has no selected state.
     */
    static boolean isSelected(long hWnd, String metaId) {
        return false;
    }
}
