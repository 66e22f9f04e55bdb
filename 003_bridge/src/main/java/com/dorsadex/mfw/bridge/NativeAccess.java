/*
 * Funnels calls into the native layer through static nested facades, so that most calls run one at
 * a time on a shared single-thread executor. Most facade methods wrap their native call in a
 * lambda and hand it to invoke or invokeSleep. Those wrap it in NativeCall, submit it, and block
 * the caller until the result arrives or a time limit passes. On timeout the executor is swapped
 * for a fresh one and NativeTimeoutException is thrown, while any other failure surfaces as
 * IllegalStateException. A few methods call the native layer directly on the calling thread and so
 * bypass both the queue and the time limit: the waitForExit overloads, WinService.subscribe and
 * most WinSession methods.
 */
package com.dorsadex.mfw.bridge;

import com.dorsadex.mfw.bridge.hooks.HooksSettings;
import com.dorsadex.mfw.bridge.hooks.statistics.StatsBank;
import com.dorsadex.mfw.bridge.internal.NativeCall;
import com.dorsadex.mfw.bridge.winsvc.WinServiceEventListener;
import com.dorsadex.mfw.model.dto.ComponentDTO;
import com.dorsadex.mfw.model.dto.DimensionDTO;
import com.dorsadex.mfw.model.dto.PointDTO;
import com.dorsadex.mfw.model.dto.ProcessEndInfoDTO;
import com.dorsadex.mfw.model.dto.ProcessInfoDTO;
import com.dorsadex.mfw.model.dto.ProcessStartupInfoDTO;
import com.dorsadex.mfw.model.dto.RectangleDTO;
import com.dorsadex.mfw.model.dto.SystemArch;
import com.dorsadex.mfw.model.dto.WinSessionDTO;

import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;
import java.util.stream.Collectors;
import java.util.stream.LongStream;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * NativeAccess runs calls to the native library on a single worker thread with a timeout.
 */
public class NativeAccess {
    private static final Logger LOGGER = LoggerFactory.getLogger(NativeAccess.class);
    /**
     * Volatile so that callers reading it without the lock see the executor installed by
     * recreateExecutorForNativeCall. It is replaced, not mutated, after a timeout. Because it has
     * a single thread, every call routed through it is serialized behind the one before.
     */
    private static volatile ExecutorService WORKER = Executors.newSingleThreadExecutor();
    private static final String MFW_TIMEOUT = "rpa.timeouts.mfw";
    /**
     * Used here only as the wait argument of the three-argument waitForExit; the executor time
     * limits in invoke and invokeSleep do not interpret it.
     */
    public static final int TIMEOUT_INFINITE = -1;
    /**
     * Time limit in milliseconds for invoke; the default 5 * 60 * 1000 is 300000 ms, five minutes.
     * It is read at each timed get, so a change through setMfwTimeout applies to calls that start
     * waiting afterwards.
     */
    private static int mfwTimeout = 5 * 60 * 1000;

    static {
        // The property is read once, when NativeAccess is first initialized, and setting it later
        // has no effect; for example -Drpa.timeouts.mfw=60000 gives every invoke a one-minute
        // limit.
        final String value = System.getProperty(MFW_TIMEOUT);
        if (value != null) {
            // A value that is not a decimal int makes parseInt throw NumberFormatException during
            // static initialization, so the class fails to load. A zero or negative value makes
            // each timed get give up unless the task has already finished.
            mfwTimeout = Integer.parseInt(value);
        }
    }

    /**
     * Process allows to get information about and manage windows processes
     */
    public static class Process {
        /**
         * Evaluated once, when Process is first initialized, by calling NativeProcess directly on
         * the initializing thread rather than through the worker.
         */
        public static final int CURRENT_PID = NativeProcess.currentPID();

        /**
         * Like the other one-line facades, this only defers the native call into a lambda that
         * captures the pid; the call itself runs later inside the submitted NativeCall, under the
         * mfwTimeout limit.
         */
        public static ProcessInfoDTO get(final int pid) {
            return invoke(() -> NativeProcess.get(pid));
        }

        public static byte[] getFavicon(final int pid) {
            return invoke(() -> NativeProcess.getFavicon(pid));
        }

        public static SystemArch getArch(final int pid) {
            return invoke(() -> NativeProcess.getArch(pid));
        }

        /**
         * The long[] to List<Long> conversion happens inside the lambda, so it runs inside the
         * submitted task and counts toward the time limit. Keys come from a Map and are already
         * distinct, so toMap never meets a duplicate key. Each array becomes a new boxed list in
         * the same order, e.g. {7 -> [100, 200]} becomes {7 -> [100L, 200L]}.
         */
        public static Map<Integer, List<Long>> getAllProcessesHWnds() {
            return invoke(() -> {
                final Map<Integer, long[]> processes = NativeProcess.getAllProcessesHWnds();
                return processes.entrySet().stream()
                    .collect(Collectors.toMap(Map.Entry::getKey, e -> LongStream.of(e.getValue()).boxed().collect(Collectors.toList())));
            });
        }

        public static boolean close(final int pid) {
            return invoke(() -> NativeProcess.close(pid));
        }

        /**
         * The native timeout argument and the executor limit are independent. A timeout above
         * mfwTimeout, for example 600000 ms against the default 300000 ms, lets invoke give up
         * first, throw NativeTimeoutException and replace the worker.
         */
        public static boolean waitClose(final int pid, final long timeout) {
            return invoke(() -> NativeProcess.waitClose(pid, timeout));
        }

        public static boolean isExist(final int pid) {
            return invoke(() -> NativeProcess.isExist(pid));
        }

        /**
         * Waits without a timeout; runs on the calling thread, not on the worker.
         */
        public static ProcessEndInfoDTO waitForExit(final int pid, final long outputRd, final long outputWr) {
            // Bypassing the worker means a long wait here neither holds up calls queued by other
            // threads nor is cut off by mfwTimeout; it blocks only the caller.
            return NativeProcess.waitForExit(pid, TIMEOUT_INFINITE, outputRd, outputWr);
        }

        /**
         * Runs on the calling thread, not on the worker.
         */
        public static ProcessEndInfoDTO waitForExit(final int pid, final int timeoutMs, final int outputRd, final int outputWr) {
            return NativeProcess.waitForExit(pid, timeoutMs, outputRd, outputWr);
        }

        public static boolean isAccessible(final int pid) {
            return invoke(() -> NativeProcess.isAccessible(pid));
        }

        public static boolean isSuspended(final int pid) {
            return invoke(() -> NativeProcess.isSuspended(pid));
        }

        /**
         * Pause execution inside NativeCall
         *
         * @param sleepMs sleep time in millis
         * @return true if sleep executed, otherwise false
         */
        public static boolean oursleep(final int sleepMs) {
            // Thread.currentThread() is evaluated when the lambda runs, not when oursleep is
            // called, and the long id is narrowed to int by the cast. invokeSleep caps the wait at
            // 30 seconds, so a native sleep lasting longer than 30000 ms ends in
            // NativeTimeoutException and a replaced worker.
            return invokeSleep(() -> NativeProcess.sleep((int) Thread.currentThread().getId(), sleepMs));
        }

        /**
         * Waits for a native event on the worker thread
         *
         * @param timeoutSeconds period to wait for event
         * @return result reported by the native call
         */
        public static boolean singleexec(final int timeoutSeconds) {
            // The seconds value reaches only the native call, and invokeSleep still applies its
            // own fixed 30-second limit. A timeoutSeconds of 45 whose native wait runs its full
            // length therefore surfaces as NativeTimeoutException after 30 seconds.
            return invokeSleep(() -> NativeProcess.singleexec((int) Thread.currentThread().getId(), timeoutSeconds));
        }

        private Process() {
        }
    }

    /**
     * Window allows to get information about and manage windows
     */
    public static class Window {
        /**
         * Method returns all windows in current system.
         *
         * @return window handles
         */
        public static List<Long> enumerateWindows() {
            // The native long[] is boxed into a fresh List<Long> inside the task, keeping the
            // array order; an empty array yields an empty list.
            return invoke(() -> {
                final long[] windows = NativeWindow.enumerateWindows();
                return LongStream.of(windows).boxed().collect(Collectors.toList());
            });
        }

        /**
         * Dump all windows into single xml in current system.
         *
         * @return windows xml
         */
        public static String enumerateWindowsAsXml() {
            return invoke(NativeWindow::enumerateWindowsAsXml);
        }

        public static List<Long> findWindowsBy(final int pid) {
            // Same conversion as enumerateWindows, limited to the windows the native layer reports
            // for the given pid.
            return invoke(() -> {
                final long[] windows = NativeWindow.findWindowsBy(pid);
                return LongStream.of(windows).boxed().collect(Collectors.toList());
            });
        }

        public static long findWindowBy(final int pid) {
            return invoke(() -> NativeWindow.findWindowBy(pid));
        }

        public static int getPid(final long hWnd) {
            return invoke(() -> NativeWindow.getPid(hWnd));
        }

        public static byte[] getFavicon(final long hWnd) {
            return invoke(() -> NativeWindow.getFavicon(hWnd));
        }

        public static String getAsXml(final long hWnd, final boolean includeChildren) {
            return invoke(() -> NativeWindow.getAsXml(hWnd, includeChildren));
        }

        public static boolean activate(final long hWnd) {
            return invoke(() -> NativeWindow.activate(hWnd));
        }

        public static boolean activate(final long hWnd, final long timeout) {
            // The timed overload goes to a separate native entry point, activateEx, rather than to
            // activate with an extra argument.
            return invoke(() -> NativeWindow.activateEx(hWnd, timeout));
        }

        public static boolean isActive(final long hWnd) {
            return invoke(() -> NativeWindow.isActive(hWnd));
        }

        public static boolean waitActive(final long hWnd, final long timeout) {
            return invoke(() -> NativeWindow.waitActive(hWnd, timeout));
        }

        public static boolean moveWindowAbove(final long hWnd, final long hWndTarget) {
            return invoke(() -> NativeWindow.moveWindowAbove(hWnd, hWndTarget));
        }

        public static boolean setNonInteractable(final long hWnd, final boolean enable) {
            return invoke(() -> NativeWindow.setNonInteractable(hWnd, enable));
        }

        public static boolean isExists(final long hWnd) {
            return invoke(() -> NativeWindow.isExists(hWnd));
        }

        public static boolean close(final long hWnd) {
            return invoke(() -> NativeWindow.close(hWnd));
        }

        public static boolean close(final long hWnd, final long timeout) {
            return invoke(() -> NativeWindow.close(hWnd, timeout));
        }

        public static boolean waitClose(final long hWnd, final long timeout) {
            // As with Process.waitClose, the native timeout is still bounded on the Java side by
            // mfwTimeout.
            return invoke(() -> NativeWindow.waitClose(hWnd, timeout));
        }

        public static boolean kill(final long hWnd) {
            return invoke(() -> NativeWindow.kill(hWnd));
        }

        public static boolean isResponding(final long hWnd) {
            return invoke(() -> NativeWindow.isResponding(hWnd));
        }

        public static String getTitle(final long hWnd) {
            return invoke(() -> NativeWindow.getTitle(hWnd));
        }

        public static String getClassName(final long hWnd) {
            return invoke(() -> NativeWindow.getClassName(hWnd));
        }

        public static long getRootOwnerWindow(final long hWnd) {
            return invoke(() -> NativeWindow.getRootOwnerWindow(hWnd));
        }

        public static long findWindowByPoint(final int x, final int y) {
            return invoke(() -> NativeWindow.findWindowByPoint(x, y));
        }

        public static boolean maximize(final long hWnd) {
            return invoke(() -> NativeWindow.maximize(hWnd));
        }

        public static boolean minimize(final long hWnd) {
            return invoke(() -> NativeWindow.minimize(hWnd));
        }

        public static PointDTO getPosition(final long hWnd) {
            return invoke(() -> NativeWindow.getPosition(hWnd));
        }

        public static DimensionDTO getSize(final long hWnd) {
            return invoke(() -> NativeWindow.getSize(hWnd));
        }

        public static RectangleDTO getRect(final long hWnd) {
            return invoke(() -> NativeWindow.getRect(hWnd));
        }

        public static boolean setSize(final long hWnd, final int width, final int height) {
            return invoke(() -> NativeWindow.setSize(hWnd, width, height));
        }

        public static boolean setPosition(final long hWnd, final int x, final int y) {
            return invoke(() -> NativeWindow.setPosition(hWnd, x, y));
        }

        public static boolean move(final long hWnd, final int x, final int y, final int width, final int height) {
            return invoke(() -> NativeWindow.move(hWnd, x, y, width, height));
        }

        public static boolean isModalDialogWindow(final long hWnd) {
            return NativeAccess.invoke(() -> NativeWindow.isModalDialogWindow(hWnd));
        }

        private Window() {
        }
    }

    /**
     * Component allows to get information about and manage generic components
     */
    public static class Component {
        public static ComponentDTO get(final long hWnd, final String metaId) {
            return invoke(() -> NativeComponent.get(hWnd, metaId));
        }

        public static ComponentDTO getFocused(final long hWnd) {
            //this functionality is not implemented yet
            return null;
        }

        public static ComponentDTO getByPoint(final long hWnd, final int screenX, final int screenY) {
            return invoke(() -> NativeComponent.getByPoint(hWnd, screenX, screenY));
        }

        public static String getText(final long hWnd, final String metaId) {
            return invoke(() -> NativeComponent.getText(hWnd, metaId));
        }

        public static boolean setText(final long hWnd, final String metaId, final String value) {
            return invoke(() -> NativeComponent.setText(hWnd, metaId, value));
        }

        public static boolean focus(final long hWnd, final String metaId) {
            return invoke(() -> NativeComponent.focus(hWnd, metaId));
        }

        public static String getName(final long hWnd, final String metaId) {
            return invoke(() -> NativeComponent.getName(hWnd, metaId));
        }

        public static String getClassName(final long hWnd, final String metaId) {
            return invoke(() -> NativeComponent.getClassName(hWnd, metaId));
        }

        public static PointDTO getPosition(final long hWnd, final String metaId) {
            return invoke(() -> NativeComponent.getPosition(hWnd, metaId));
        }

        public static PointDTO getPositionOnScreen(final long hWnd, final String metaId) {
            return invoke(() -> NativeComponent.getPositionOnScreen(hWnd, metaId));
        }

        public static DimensionDTO getSize(final long hWnd, final String metaId) {
            return invoke(() -> NativeComponent.getSize(hWnd, metaId));
        }

        public static RectangleDTO getRect(final long hWnd, final String metaId) {
            return invoke(() -> NativeComponent.getRect(hWnd, metaId));
        }

        public static boolean isExists(final long hWnd, final String metaId) {
            return invoke(() -> NativeComponent.isExists(hWnd, metaId));
        }

        public static boolean isDisplayed(final long hWnd, final String metaId) {
            return invoke(() -> NativeComponent.isDisplayed(hWnd, metaId));
        }

        public static boolean isEnabled(final long hWnd, final String metaId) {
            return invoke(() -> NativeComponent.isEnabled(hWnd, metaId));
        }

        public static boolean isSelected(final long hWnd, final String metaId) {
            return invoke(() -> NativeComponent.isSelected(hWnd, metaId));
        }

        private Component() {
        }
    }

    /**
     * Mouse allows to emulate operations with mouse (click, move, wheel, etc)
     */
    public static class Mouse {

        private Mouse() {
        }


        /**
         * Overloads differ by arity and types. Three ints go to NativeMouse.click, and five ints
         * go to clickAtPoint with x and y placed between clicksCount and modifiers. The
         * hWnd/metaId form goes to clickAtControl.
         */
        public static boolean click(final int button, final int clicksCount, final int modifiers) {
            return invoke(() -> NativeMouse.click(button, clicksCount, modifiers));
        }

        public static boolean click(final long hWnd, final String metaId, final int button, final int clicksCount, final int modifiers) {
            return invoke(() -> NativeMouse.clickAtControl(hWnd, metaId, button, clicksCount, modifiers));
        }

        public static boolean click(final int button, final int clicksCount, final int x, final int y, final int modifiers) {
            return invoke(() -> NativeMouse.clickAtPoint(button, clicksCount, x, y, modifiers));
        }

        public static boolean press(final int button) {
            return invoke(() -> NativeMouse.press(button));
        }

        public static boolean press(final int button, final int x, final int y) {
            return invoke(() -> NativeMouse.pressAtPoint(button, x, y));
        }

        public static boolean release(final int button) {
            return invoke(() -> NativeMouse.release(button));
        }

        public static boolean release(final int button, final int x, final int y) {
            return invoke(() -> NativeMouse.releaseAtPoint(button, x, y));
        }

        public static boolean move(final int x, final int y) {
            return invoke(() -> NativeMouse.move(x, y));
        }

        public static boolean wheelUp(final int times) {
            return invoke(() -> NativeMouse.wheelUp(times));
        }

        public static boolean wheelDown(final int times) {
            return invoke(() -> NativeMouse.wheelDown(times));
        }

        public static PointDTO getPosition() {
            return invoke(NativeMouse::getPosition);
        }
    }

    /**
     * Keyboard allows to emulate typing
     */
    public static class Keyboard {

        /**
         * The three type overloads differ only in target: none, a window handle, or a window plus
         * metaId; isRawKeys is passed through unchanged in each.
         */
        public static boolean type(final String text, final boolean isRawKeys) {
            return invoke(() -> NativeKeyboard.type(text, isRawKeys));
        }

        public static boolean type(final long hWnd, final String text, final boolean isRawKeys) {
            return invoke(() -> NativeKeyboard.typeToWindow(hWnd, text, isRawKeys));
        }

        public static boolean type(final long hWnd, final String metaId, final String text, final boolean isRawKeys) {
            return invoke(() -> NativeKeyboard.typeToControl(hWnd, metaId, text, isRawKeys));
        }

        private Keyboard() {
        }
    }

    public static class Clipboard {
        private Clipboard() {
        }

        public static String get() {
            return invoke(NativeClipboard::get);
        }

        public static boolean put(final String value) {
            return invoke(() -> NativeClipboard.put(value));
        }
    }

    public static class Hooks {

        /**
         * Obtained once when Hooks is initialized. enable and disable call it inside the same
         * submitted task as the native hook calls, so no other queued native call runs between the
         * stats step and the hook step.
         */
        private static final StatsBank STATS_BANK = StatsBank.getInstance();

        private Hooks() {
        }

        public static void preInitialize() {
            // Takes the void overload of invoke. enable repeats this step itself, so calling it
            // first is not required before enable.
            invoke(NativeHooks::preInitialize);
        }

        public static void enable() {
            // Uses the settings produced by HooksSettings.newInstance().
            enable(HooksSettings.newInstance());
        }

        public static void enable(final HooksSettings settings) {
            // The three steps run in one task, in this order. If preInitialize or prepare throws,
            // NativeHooks.enable is not reached.
            invoke(() -> {
                NativeHooks.preInitialize();
                STATS_BANK.prepare();
                NativeHooks.enable(settings);
            });
        }

        public static void disable() {
            invoke(() -> {
                // Disabling only when hooks report enabled makes a repeated disable a no-op, and
                // in that case the stats bank is not flushed either.
                if (NativeHooks.isEnabled()) {
                    try {
                        NativeHooks.disable();
                    } finally {
                        // The finally block flushes collected statistics even when
                        // NativeHooks.disable throws; that exception then continues out of the
                        // task after the flush.
                        STATS_BANK.flush();
                    }
                }
            });
        }

        public static boolean isEnabled() {
            return invoke(NativeHooks::isEnabled);
        }
    }

    public static class Options {
        private Options() {
        }

        public static boolean set(final String name, final String value) {
            return invoke(() -> NativeLibOptions.set(name, value));
        }

        public static String get(final String name) {
            return invoke(() -> NativeLibOptions.get(name));
        }
    }

    /**
     * Groups SAP GUI window and component calls, routed through the same worker and mfwTimeout as
     * the generic ones. The nested Window and Component shadow the outer ones inside this class,
     * so callers reach them as NativeAccess.SapGui.Window and NativeAccess.SapGui.Component.
     */
    public static class SapGui {
        /**
         * Window allows to get information about SAP GUI windows
         */
        public static class Window {
            public static String getAsXml(final long hWnd, final boolean includeChildren) {
                return invoke(() -> SapGuiWindow.getAsXml(hWnd, includeChildren));
            }

            public static boolean isBusy(final long hWnd) {
                return invoke(() -> SapGuiWindow.isBusy(hWnd));
            }

            private Window() {
            }
        }


        /**
         * Component allows to get information about and manage SAP GUI components
         */
        public static class Component {
            public static ComponentDTO get(final long hWnd, final String metaId) {
                return invoke(() -> SapGuiComponent.get(hWnd, metaId));
            }

            public static ComponentDTO getFocused(final long hWnd) {
                return invoke(() -> SapGuiComponent.getFocused(hWnd));
            }

            public static ComponentDTO getByPoint(final long hWnd, final int screenX, final int screenY) {
                return invoke(() -> SapGuiComponent.getByPoint(hWnd, screenX, screenY));
            }

            public static String getText(final long hWnd, final String metaId) {
                return invoke(() -> SapGuiComponent.getText(hWnd, metaId));
            }

            public static boolean setText(final long hWnd, final String metaId, final String value) {
                return invoke(() -> SapGuiComponent.setText(hWnd, metaId, value));
            }

            public static boolean type(final long hWnd, final String metaId, final String value, final Boolean isRawText) {
                return invoke(() -> SapGuiComponent.type(hWnd, metaId, value, isRawText));
            }

            public static boolean focus(final long hWnd, final String metaId) {
                return invoke(() -> SapGuiComponent.focus(hWnd, metaId));
            }

            public static String getName(final long hWnd, final String metaId) {
                return invoke(() -> SapGuiComponent.getName(hWnd, metaId));
            }

            public static String getClassName(final long hWnd, final String metaId) {
                return invoke(() -> SapGuiComponent.getClassName(hWnd, metaId));
            }

            public static PointDTO getPosition(final long hWnd, final String metaId) {
                return invoke(() -> SapGuiComponent.getPosition(hWnd, metaId));
            }

            public static PointDTO getPositionOnScreen(final long hWnd, final String metaId) {
                return invoke(() -> SapGuiComponent.getPositionOnScreen(hWnd, metaId));
            }

            public static DimensionDTO getSize(final long hWnd, final String metaId) {
                return invoke(() -> SapGuiComponent.getSize(hWnd, metaId));
            }

            public static RectangleDTO getRect(final long hWnd, final String metaId) {
                return invoke(() -> SapGuiComponent.getRect(hWnd, metaId));
            }

            public static boolean isExists(final long hWnd, final String metaId) {
                return invoke(() -> SapGuiComponent.isExists(hWnd, metaId));
            }

            public static boolean isDisplayed(final long hWnd, final String metaId) {
                return invoke(() -> SapGuiComponent.isDisplayed(hWnd, metaId));
            }

            public static boolean isEnabled(final long hWnd, final String metaId) {
                return invoke(() -> SapGuiComponent.isEnabled(hWnd, metaId));
            }

            public static boolean isSelected(final long hWnd, final String metaId) {
                return invoke(() -> SapGuiComponent.isSelected(hWnd, metaId));
            }

            private Component() {
            }
        }

        private SapGui() {
        }
    }

    public static class WinService {
        private WinService() {
        }

        /**
         * Subscribes a listener to windows service events
         *
         * @return true if listener started, false if error occurs
         */
        public static boolean subscribe(final WinServiceEventListener listener) {
            // Runs on the calling thread, outside the worker and without a time limit, so
            // registering the listener does not wait behind queued native calls.
            return NativeWinService.subscribe(listener);
        }

        /**
         * Send SAS key sequence to winservice for emulate CTRL-ALT-DEL in login window
         *
         * @return true if success, false otherwise
         */
        public static boolean sendSAS() {
            // Unlike subscribe, this goes through the worker and is bounded by mfwTimeout.
            return invoke(NativeWinService::sendSAS);
        }
    }

    /**
     * Of these methods, only lockWorkStation goes through the worker. Every other one calls
     * NativeWinSession on the caller's thread, so calls like waitForSessionDisconnect are not
     * bounded by mfwTimeout and do not hold up the worker.
     */
    public static class WinSession {
        private WinSession() {
        }

        public static WinSessionDTO[] enumerateSessions() {
            return NativeWinSession.enumerateSessions();
        }

        public static int getActiveConsoleSessionId() {
            return NativeWinSession.getActiveConsoleSessionId();
        }

        public static int startProcessInSessionAndWait(String commandLine, String workingDir, int sessionId) {
            return NativeWinSession.startProcessInSessionAndWait(commandLine, workingDir, sessionId);
        }

        public static ProcessStartupInfoDTO startProcessInSession(String commandLine, String workingDir, int sessionId, boolean redirectOutput) {
            return NativeWinSession.startProcessInSession(commandLine, workingDir, sessionId, redirectOutput);
        }

        public static boolean lockWorkStation() {
            return invoke(NativeWinSession::lockWorkStation);
        }

        public static boolean checkIfLockedAndUnlock(int sessionId, String username, String password) {
            return NativeWinSession.checkIfLockedAndUnlock(sessionId, username, password);
        }

        public static int startConsoleSession(String username, String password) {
            return NativeWinSession.startConsoleSession(username, password);
        }

        public static ProcessStartupInfoDTO startRdpInSession(String commandLine, String workingDir, int sessionId, String username, String password) {
            return NativeWinSession.startRdpInSession(commandLine, workingDir, sessionId, username, password);
        }

        public static int waitForSessionDisconnect(int sessionId) {
            return NativeWinSession.waitForSessionDisconnect(sessionId);
        }

        public static boolean logoutUserFromSession(int sessionId) {
            return NativeWinSession.logoutUserFromSession(sessionId);
        }
    }

    /**
     * Reads WORKER into a local first, so that on timeout the executor that actually ran the call
     * is the one handed to recreateExecutorForNativeCall, whose identity check depends on it.
     * Every other failure becomes IllegalStateException carrying the cause's message. This
     * includes an ExecutionException from the task, an InterruptedException while waiting, and a
     * rejected submit to an executor already shut down.
     */
    private static <T> T invoke(final Callable<T> action) {
        final ExecutorService worker = WORKER;
        try {
            // With a single thread, a call submitted while another runs waits in the queue, and
            // that waiting time counts against its own mfwTimeout. The timed-out task is not
            // cancelled here.
            return worker.submit(new NativeCall<>(action)).get(mfwTimeout, TimeUnit.MILLISECONDS);
        } catch (final TimeoutException e) {
            recreateExecutorForNativeCall(worker);
            // Keeps the TimeoutException as its cause, so callers can tell a time-limit failure
            // apart from the IllegalStateException path.
            throw new NativeTimeoutException(e.getMessage(), e);
        } catch (final Exception e) {
            throw new IllegalStateException(e.getMessage(), e);
        }
    }

    /**
     * Same flow as invoke, but with a fixed 30-second limit instead of mfwTimeout; only oursleep
     * and singleexec use it. A timeout here still replaces the shared worker that every facade
     * uses.
     */
    private static <T> T invokeSleep(final Callable<T> action) {
        final ExecutorService worker = WORKER;
        try {
            return worker.submit(new NativeCall<>(action)).get(30, TimeUnit.SECONDS);
        } catch (final TimeoutException e) {
            recreateExecutorForNativeCall(worker);
            throw new NativeTimeoutException(e.getMessage(), e);
        } catch (final Exception e) {
            throw new IllegalStateException(e.getMessage(), e);
        }
    }

    /**
     * Void counterpart of invoke for Runnable actions such as the Hooks tasks. The Future's result
     * is discarded, and the timeout and error handling match the Callable overload.
     */
    private static void invoke(final Runnable action) {
        final ExecutorService worker = WORKER;
        try {
            worker.submit(new NativeCall<>(action)).get(mfwTimeout, TimeUnit.MILLISECONDS);
        } catch (final TimeoutException e) {
            recreateExecutorForNativeCall(worker);
            throw new NativeTimeoutException(e.getMessage(), e);
        } catch (final Exception e) {
            throw new IllegalStateException(e.getMessage(), e);
        }
    }

    private NativeAccess() {
    }

    /*
     * The worker is single-threaded, so a native call that timed out keeps it blocked;
     * it is shut down and replaced with a fresh executor so later calls can run.
     */
    private static void recreateExecutorForNativeCall(final ExecutorService worker) {
        // Locking on the class makes the identity check and the swap atomic, so two callers timing
        // out on the same executor install only one replacement. For example, if threads A and B
        // both time out on executor E, A installs F and B then finds E != F.
        synchronized (NativeAccess.class) {
            // A call that timed out on a worker already replaced leaves the current one alone.
            if (worker != WORKER) {
                return;
            }
            LOGGER.warn("###Recreating executor after nativeTimeoutException");
            // The new worker is installed first, so calls submitted while the old one shuts down
            // run on it. A thread still inside native code is left behind.
            WORKER = Executors.newSingleThreadExecutor();
        }
        // Shutdown runs outside the lock, so the wait of up to ten seconds below does not block
        // other threads reaching the lock. Tasks already queued on the old executor may still run
        // after shutdown, while new work goes to the replacement.
        worker.shutdown();
        try {
            // If the old executor has not terminated within 10 seconds, shutdownNow drops its
            // queued tasks and interrupts its thread. Callers of dropped tasks later time out, and
            // since their executor is no longer current, the identity check leaves the new one
            // alone.
            if (!worker.awaitTermination(10, TimeUnit.SECONDS)) {
                worker.shutdownNow();
            }
        } catch (final InterruptedException e) {
            // An interrupt during the wait is logged with its message only, and the old executor
            // is then forced down at once.
            LOGGER.error(e.getMessage());
            worker.shutdownNow();
        }
    }

    /**
     * Package-private. It changes the limit used by later invoke calls, but not invokeSleep's
     * fixed 30 seconds, and it does not touch the system property.
     */
    static void setMfwTimeout(final int mfwTimeout) {
        NativeAccess.mfwTimeout = mfwTimeout;
    }

    /**
     * Returns whichever executor is current. After a timeout this is a different object from one
     * read earlier, so a saved reference can go stale.
     */
    static ExecutorService getWorker() {
        return WORKER;
    }
}
