package com.dorsadex.mfw.bridge.winsvc;

/**
 * Listener of the events of the platform's Windows service.
 */
public interface WinServiceEventListener {
}
