package com.dorsadex.mfw.bridge;

import com.dorsadex.mfw.bridge.StandInDesktop.Window;
import com.dorsadex.mfw.model.dto.ComponentDTO;
import com.dorsadex.mfw.model.dto.DimensionDTO;
import com.dorsadex.mfw.model.dto.PointDTO;
import com.dorsadex.mfw.model.dto.RectangleDTO;

/**
 * Stand-in: the native UI control calls, on the text control that each window of StandInDesktop holds.
 */
final class NativeComponent {
    private NativeComponent() {
    }

    static ComponentDTO get(final long hWnd, final String metaId) {
        return StandInDesktop.readText(hWnd, metaId, Window::component, null);
    }

    static ComponentDTO getByPoint(final long hWnd, final int screenX, final int screenY) {
        return StandInDesktop.read(hWnd, w -> w.textContains(screenX, screenY) ? w.component() : null, null);
    }

    static String getText(final long hWnd, final String metaId) {
        return StandInDesktop.readText(hWnd, metaId, w -> w.text.toString(), null);
    }

    static boolean setText(final long hWnd, final String metaId, final String value) {
        return StandInDesktop.TEXT_ID.equals(metaId) && StandInDesktop.update(hWnd, w -> w.text.replace(0, w.text.length(), value));
    }

    static boolean focus(final long hWnd, final String metaId) {
        return isExists(hWnd, metaId) && StandInDesktop.activate(hWnd);
    }

    static String getName(final long hWnd, final String metaId) {
        return StandInDesktop.readText(hWnd, metaId, w -> w.component().getName(), null);
    }

    static String getClassName(final long hWnd, final String metaId) {
        return StandInDesktop.readText(hWnd, metaId, w -> w.component().getClassName(), null);
    }

    /**
     * @return the position within the window
     */
    static PointDTO getPosition(final long hWnd, final String metaId) {
        return StandInDesktop.readText(hWnd, metaId, w -> {
            final RectangleDTO rect = w.component().getRect();
            return new PointDTO(rect.getX() - w.x, rect.getY() - w.y);
        }, null);
    }

    static PointDTO getPositionOnScreen(final long hWnd, final String metaId) {
        final RectangleDTO rect = getRect(hWnd, metaId);
        return rect == null ? null : new PointDTO(rect.getX(), rect.getY());
    }

    static DimensionDTO getSize(final long hWnd, final String metaId) {
        final RectangleDTO rect = getRect(hWnd, metaId);
        return rect == null ? null : new DimensionDTO(rect.getWidth(), rect.getHeight());
    }

    static RectangleDTO getRect(final long hWnd, final String metaId) {
        return StandInDesktop.readText(hWnd, metaId, w -> w.component().getRect(), null);
    }

    static boolean isExists(final long hWnd, final String metaId) {
        return StandInDesktop.readText(hWnd, metaId, w -> true, false);
    }

    static boolean isDisplayed(final long hWnd, final String metaId) {
        return StandInDesktop.readText(hWnd, metaId, w -> !w.minimized, false);
    }

    static boolean isEnabled(final long hWnd, final String metaId) {
        return StandInDesktop.readText(hWnd, metaId, w -> !w.nonInteractable, false);
    }

    /**
     * A text control has no selected state.
     */
    static boolean isSelected(final long hWnd, final String metaId) {
        return false;
    }
}
