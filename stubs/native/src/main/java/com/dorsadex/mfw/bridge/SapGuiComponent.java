package com.dorsadex.mfw.bridge;

import com.dorsadex.mfw.model.dto.ComponentDTO;
import com.dorsadex.mfw.model.dto.DimensionDTO;
import com.dorsadex.mfw.model.dto.PointDTO;
import com.dorsadex.mfw.model.dto.RectangleDTO;

/**
 * Stand-in: the SAP GUI component calls, on the controls of StandInDesktop's windows.
 */
final class SapGuiComponent {
    private SapGuiComponent() {
    }

    static ComponentDTO get(final long hWnd, final String metaId) {
        return NativeComponent.get(hWnd, metaId);
    }

    /**
     * The text control has the focus while its window is active.
     */
    static ComponentDTO getFocused(final long hWnd) {
        return NativeWindow.isActive(hWnd) ? get(hWnd, StandInDesktop.TEXT_ID) : null;
    }

    static ComponentDTO getByPoint(final long hWnd, final int screenX, final int screenY) {
        return NativeComponent.getByPoint(hWnd, screenX, screenY);
    }

    static String getText(final long hWnd, final String metaId) {
        return NativeComponent.getText(hWnd, metaId);
    }

    static boolean setText(final long hWnd, final String metaId, final String value) {
        return NativeComponent.setText(hWnd, metaId, value);
    }

    static boolean type(final long hWnd, final String metaId, final String value, final Boolean isRawText) {
        return NativeKeyboard.typeToControl(hWnd, metaId, value, Boolean.TRUE.equals(isRawText));
    }

    static boolean focus(final long hWnd, final String metaId) {
        return NativeComponent.focus(hWnd, metaId);
    }

    static String getName(final long hWnd, final String metaId) {
        return NativeComponent.getName(hWnd, metaId);
    }

    static String getClassName(final long hWnd, final String metaId) {
        return NativeComponent.getClassName(hWnd, metaId);
    }

    static PointDTO getPosition(final long hWnd, final String metaId) {
        return NativeComponent.getPosition(hWnd, metaId);
    }

    static PointDTO getPositionOnScreen(final long hWnd, final String metaId) {
        return NativeComponent.getPositionOnScreen(hWnd, metaId);
    }

    static DimensionDTO getSize(final long hWnd, final String metaId) {
        return NativeComponent.getSize(hWnd, metaId);
    }

    static RectangleDTO getRect(final long hWnd, final String metaId) {
        return NativeComponent.getRect(hWnd, metaId);
    }

    static boolean isExists(final long hWnd, final String metaId) {
        return NativeComponent.isExists(hWnd, metaId);
    }

    static boolean isDisplayed(final long hWnd, final String metaId) {
        return NativeComponent.isDisplayed(hWnd, metaId);
    }

    static boolean isEnabled(final long hWnd, final String metaId) {
        return NativeComponent.isEnabled(hWnd, metaId);
    }

    static boolean isSelected(final long hWnd, final String metaId) {
        return NativeComponent.isSelected(hWnd, metaId);
    }
}
