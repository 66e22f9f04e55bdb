/*
 * Both calls reuse plain controls; a null isRawText counts as false.
 */
package com.dorsadex.mfw.bridge;

import com.dorsadex.mfw.model.dto.ComponentDTO;

/**
 * Stand-in: the SAP GUI component calls. There is no SAP GUI here; its components are the controls
 * of StandInDesktop's windows, with the calls of NativeComponent.
 */
final class SapGuiComponent extends NativeComponent {
    private SapGuiComponent() {
    }

    /**
     * The text control has the focus while its window is active.
     */
    static ComponentDTO getFocused(long hWnd) {
        return NativeWindow.isActive(hWnd) ? get(hWnd, StandInDesktop.TEXT_ID) : null;
    }

    static boolean type(long hWnd, String metaId, String value, Boolean isRawText) {
        return NativeKeyboard.typeToControl(hWnd, metaId, value, Boolean.TRUE.equals(isRawText));
    }
}
