/*
 * Two flags under the class lock hold the one session: logging out clears both and wakes
 * waitForSessionDisconnect, lockWorkStation locks only while logged in, and an unlock succeeds for
 * this JVM's user even when nothing was locked. Once logged out, or for any id but 1, starts and
 * unlocks fail.
 */
package com.dorsadex.mfw.bridge;

import com.dorsadex.mfw.model.dto.ProcessEndInfoDTO;
import com.dorsadex.mfw.model.dto.ProcessStartupInfoDTO;
import com.dorsadex.mfw.model.dto.WinSessionDTO;

/**
 * Stand-in: Windows sessions. There is one console session, of the user running this JVM; its
 * processes are started by NativeProcess. The user's password is not checked.
 */
final class NativeWinSession {
    private static final int CONSOLE_SESSION = 1;
    private static final String USER = System.getProperty("user.name");
    private static boolean loggedIn = true;
    private static boolean locked;

    private NativeWinSession() {
    }

    static synchronized WinSessionDTO[] enumerateSessions() {
        if (!loggedIn) {
            return new WinSessionDTO[0];
        }
        return new WinSessionDTO[] {new WinSessionDTO(CONSOLE_SESSION, USER, locked ? "Locked" : "Active")};
    }

    /**
     * @return the console session, or -1 when nobody is logged in
     */
    static synchronized int getActiveConsoleSessionId() {
        return loggedIn ? CONSOLE_SESSION : -1;
    }

    static int startProcessInSessionAndWait(String commandLine, String workingDir, int sessionId) {
        ProcessStartupInfoDTO started = startProcessInSession(commandLine, workingDir, sessionId, false);
        ProcessEndInfoDTO end = started == null ? null
            : NativeProcess.waitForExit(started.getPid(), NativeAccess.TIMEOUT_INFINITE, 0, 0);
        return end == null ? -1 : end.getExitCode();
    }

    static ProcessStartupInfoDTO startProcessInSession(String commandLine, String workingDir, int sessionId,
                                                       boolean redirectOutput) {
        return sessionId == getActiveConsoleSessionId() ? NativeProcess.start(commandLine, workingDir, redirectOutput) : null;
    }

    static synchronized boolean lockWorkStation() {
        locked = loggedIn;
        return loggedIn;
    }

    static synchronized boolean isLocked() {
        return locked;
    }

    static synchronized boolean checkIfLockedAndUnlock(int sessionId, String username, String password) {
        if (sessionId != getActiveConsoleSessionId() || !USER.equals(username)) {
            return false;
        }
        locked = false;
        return true;
    }

    static synchronized int startConsoleSession(String username, String password) {
        if (!USER.equals(username)) {
            return -1;
        }
        loggedIn = true;
        locked = false;
        return CONSOLE_SESSION;
    }

    static ProcessStartupInfoDTO startRdpInSession(String commandLine, String workingDir, int sessionId,
                                                   String username, String password) {
        return checkIfLockedAndUnlock(sessionId, username, password)
            ? startProcessInSession(commandLine, workingDir, sessionId, false) : null;
    }

    /**
     * Blocks until the user of the session logs out.
     *
     * @return 0 once the session is gone
     */
    static synchronized int waitForSessionDisconnect(int sessionId) {
        while (loggedIn && sessionId == CONSOLE_SESSION) {
            try {
                NativeWinSession.class.wait();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return -1;
            }
        }
        return 0;
    }

    static synchronized boolean logoutUserFromSession(int sessionId) {
        if (sessionId != getActiveConsoleSessionId()) {
            return false;
        }
        loggedIn = false;
        locked = false;
        NativeWinSession.class.notifyAll();
        return true;
    }
}
