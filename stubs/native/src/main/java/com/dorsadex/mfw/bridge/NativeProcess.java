/*
 * Processes launched by start are kept by pid until waitForExit sees them end; it then drops them
 * and reads the captured output file for the read handle it is given, and it returns null for any
 * other pid. Read and write handles come in pairs from one counter, so the first redirected start
 * gets 0x101 and 0x102, and a start without redirection reports 0 for both. Most other calls work
 * on any live process of this machine through ProcessHandle. start also opens one window for the
 * new pid on the in-memory desktop, which drops that window once the process is gone.
 */
package com.dorsadex.mfw.bridge;

import com.dorsadex.mfw.model.dto.ProcessEndInfoDTO;
import com.dorsadex.mfw.model.dto.ProcessInfoDTO;
import com.dorsadex.mfw.model.dto.ProcessStartupInfoDTO;
import com.dorsadex.mfw.model.dto.SystemArch;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Map;
import java.util.Optional;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;
import java.util.concurrent.atomic.AtomicLong;
import java.util.stream.Collectors;

/**
 * Stand-in: the native process calls, on this machine's processes through ProcessHandle. Processes
 * started through NativeWinSession run as {@code sh -c <command line>}; their output, when
 * redirected, goes to a temporary file that the read handle names.
 */
final class NativeProcess {
    private static final Map<Integer, java.lang.Process> STARTED = new ConcurrentHashMap<>();
    private static final Map<Long, Path> OUTPUTS = new ConcurrentHashMap<>();
    private static final AtomicLong HANDLES = new AtomicLong(0x100);

    private NativeProcess() {
    }

    static int currentPID() {
        return (int) ProcessHandle.current().pid();
    }

    static ProcessInfoDTO get(int pid) {
        return ProcessHandle.of(pid).map(p -> new ProcessInfoDTO(pid, p.parent().map(parent -> (int) parent.pid()).orElse(0),
            p.info().command().orElse(null), p.info().commandLine().orElse(null), p.info().user().orElse(null))).orElse(null);
    }

    /**
     * Programs on this machine carry no icon.
     */
    static byte[] getFavicon(int pid) {
        return isExist(pid) ? new byte[0] : null;
    }

    static SystemArch getArch(int pid) {
        boolean x64 = System.getProperty("os.arch").contains("64");
        return isExist(pid) ? (x64 ? SystemArch.X64 : SystemArch.X86) : null;
    }

    static Map<Integer, long[]> getAllProcessesHWnds() {
        return ProcessHandle.allProcesses()
            .collect(Collectors.toMap(p -> (int) p.pid(), p -> NativeWindow.findWindowsBy((int) p.pid())));
    }

    static boolean close(int pid) {
        return ProcessHandle.of(pid).map(ProcessHandle::destroy).orElse(false);
    }

    static boolean waitClose(int pid, long timeout) {
        Optional<ProcessHandle> process = ProcessHandle.of(pid);
        try {
            if (process.isPresent()) {
                process.get().onExit().get(timeout < 0 ? Long.MAX_VALUE : timeout, TimeUnit.MILLISECONDS);
            }
            return true;
        } catch (TimeoutException | ExecutionException e) {
            return false;
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            return false;
        }
    }

    static boolean isExist(int pid) {
        return ProcessHandle.of(pid).map(ProcessHandle::isAlive).orElse(false);
    }

    /**
     * Waits for a process started through NativeWinSession; null for another process or when the
     * wait times out.
     */
    static ProcessEndInfoDTO waitForExit(int pid, int timeoutMs, long outputRd, long outputWr) {
        java.lang.Process process = STARTED.get(pid);
        if (process == null) {
            return null;
        }
        try {
            if (timeoutMs == NativeAccess.TIMEOUT_INFINITE) {
                process.waitFor();
            } else if (!process.waitFor(timeoutMs, TimeUnit.MILLISECONDS)) {
                return null;
            }
            STARTED.remove(pid);
            Path output = OUTPUTS.remove(outputRd);
            return new ProcessEndInfoDTO(process.exitValue(), output == null ? null : Files.readString(output));
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            return null;
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    static boolean isAccessible(int pid) {
        return ProcessHandle.of(pid).map(p -> p.info().command().isPresent()).orElse(false);
    }

    /**
     * A stopped process shows state T in /proc/[pid]/stat.
     */
    static boolean isSuspended(int pid) {
        try {
            String stat = Files.readString(Path.of("/proc", String.valueOf(pid), "stat"));
            return stat.charAt(stat.lastIndexOf(')') + 2) == 'T';
        } catch (IOException e) {
            return false;
        }
    }

    static boolean sleep(int threadId, int sleepMs) {
        try {
            Thread.sleep(sleepMs);
            return true;
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            return false;
        }
    }

    /**
     * No native event comes on this desktop, so the wait always runs out.
     */
    static boolean singleexec(int threadId, int timeoutSeconds) {
        sleep(threadId, timeoutSeconds * 1000);
        return false;
    }

    /**
     * Starts the command line and opens its window on the desktop; null when it cannot start.
     */
    static ProcessStartupInfoDTO start(String commandLine, String workingDir, boolean redirectOutput) {
        ProcessBuilder builder = new ProcessBuilder("sh", "-c", commandLine).redirectErrorStream(true);
        if (workingDir != null) {
            builder.directory(Path.of(workingDir).toFile());
        }
        try {
            Path output = null;
            if (redirectOutput) {
                output = Files.createTempFile("mfw-output", ".txt");
                output.toFile().deleteOnExit();
                builder.redirectOutput(output.toFile());
            } else {
                builder.redirectOutput(ProcessBuilder.Redirect.DISCARD);
            }
            java.lang.Process process = builder.start();
            int pid = (int) process.pid();
            STARTED.put(pid, process);
            StandInDesktop.open(pid, commandLine);
            if (output == null) {
                return new ProcessStartupInfoDTO(pid, 0, 0);
            }
            long outputRd = HANDLES.incrementAndGet();
            OUTPUTS.put(outputRd, output);
            return new ProcessStartupInfoDTO(pid, outputRd, HANDLES.incrementAndGet());
        } catch (IOException e) {
            return null;
        }
    }
}
