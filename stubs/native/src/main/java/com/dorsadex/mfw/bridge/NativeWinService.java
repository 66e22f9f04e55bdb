/*
 * subscribe refuses null; sendSAS reads the lock without changing it.
 */
package com.dorsadex.mfw.bridge;

import com.dorsadex.mfw.bridge.winsvc.WinServiceEventListener;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in: the platform's Windows service. It keeps its listeners; a SAS reaches only a locked
 * session, where the login screen is shown.
 */
final class NativeWinService {
    private static final List<WinServiceEventListener> LISTENERS = new CopyOnWriteArrayList<>();

    private NativeWinService() {
    }

    static boolean subscribe(WinServiceEventListener listener) {
        return listener != null && LISTENERS.add(listener);
    }

    static boolean sendSAS() {
        return NativeWinSession.isLocked();
    }
}
