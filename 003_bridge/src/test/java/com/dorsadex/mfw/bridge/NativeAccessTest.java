/*
 * Tests the worker thread behind NativeAccess under a short time limit. A call that runs past the
 * limit throws NativeTimeoutException, and the next call gets a new worker while the awaited
 * process keeps running. A call made while a timeout is underway still succeeds. The tests also
 * check that three window lookups find the same window of a started process, that waitForExit
 * returns its output despite the limit, and that disabling hooks twice does no harm.
 */
package com.dorsadex.mfw.bridge;

import com.dorsadex.mfw.model.dto.ProcessEndInfoDTO;
import com.dorsadex.mfw.model.dto.ProcessStartupInfoDTO;

import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * Runs with rpa.timeouts.mfw = 1000 ms (surefire configuration).
 */
class NativeAccessTest {

    private static ProcessStartupInfoDTO start(final String commandLine) {
        // Starts the command in the active console session and returns its pid and output pipe
        // handles.
        return NativeAccess.WinSession.startProcessInSession(commandLine, null, NativeAccess.WinSession.getActiveConsoleSessionId(), true);
    }

    @Test
    void callPastTheTimeoutThrowsAndTheNextCallRunsOnANewWorker() {
        final int pid = start("sleep 5").getPid();
        // Taken before the timeout, so the test can see afterwards that the worker was replaced.
        final ExecutorService worker = NativeAccess.getWorker();

        // A 2000 ms wait exceeds the 1000 ms limit, so the call is cut off while the process is
        // still sleeping.
        assertThrows(NativeTimeoutException.class, () -> NativeAccess.Process.waitClose(pid, 2000));

        assertNotSame(worker, NativeAccess.getWorker());
        assertTrue(NativeAccess.Process.isExist(pid));
        // a sleep keeps its own 30 s limit, not rpa.timeouts.mfw
        assertTrue(NativeAccess.Process.oursleep(1500));
        assertTrue(NativeAccess.Process.close(pid));
    }

    @Test
    void aCallMadeWhileATimedOutWorkerShutsDownRunsOnTheNewOne() throws Exception {
        final int pid = start("sleep 5").getPid();
        // Waits 4000 ms on another thread; the 1500 ms pause lets the 1000 ms limit pass, so the
        // isExist call below is made around the time the timed-out worker is replaced.
        final CompletableFuture<Boolean> timedOut = CompletableFuture.supplyAsync(() -> NativeAccess.Process.waitClose(pid, 4000));
        Thread.sleep(1500);

        assertTrue(NativeAccess.Process.isExist(pid));
        // The future wraps the timeout in an ExecutionException for the caller of get.
        assertInstanceOf(NativeTimeoutException.class, assertThrows(ExecutionException.class, timedOut::get).getCause());
        assertTrue(NativeAccess.Process.close(pid));
    }

    @Test
    void processWindowsAreListedAndWaitForExitIsNotCutOffByTheTimeout() {
        final ProcessStartupInfoDTO started = start("sleep 1.5; echo done");
        final int pid = started.getPid();
        final long hWnd = NativeAccess.Window.findWindowBy(pid);

        assertEquals(ProcessHandle.current().pid(), NativeAccess.Process.CURRENT_PID);
        assertEquals(List.of(hWnd), NativeAccess.Process.getAllProcessesHWnds().get(pid));
        assertEquals(List.of(hWnd), NativeAccess.Window.findWindowsBy(pid));
        assertTrue(NativeAccess.Window.enumerateWindows().contains(hWnd));

        final ProcessEndInfoDTO end = NativeAccess.Process.waitForExit(pid, started.getOutputRd(), started.getOutputWr());
        assertEquals(0, end.getExitCode());
        // The process sleeps 1.5 s, longer than the limit, yet its exit code and its output arrive
        // whole.
        assertEquals("done\n", end.getOutput());
    }

    @Test
    void hooksAreEnabledAndDisabledOnce() {
        NativeAccess.Hooks.enable();
        assertTrue(NativeAccess.Hooks.isEnabled());

        NativeAccess.Hooks.disable();
        // The second disable must neither throw nor turn the hooks back on.
        NativeAccess.Hooks.disable();
        assertFalse(NativeAccess.Hooks.isEnabled());
    }
}
