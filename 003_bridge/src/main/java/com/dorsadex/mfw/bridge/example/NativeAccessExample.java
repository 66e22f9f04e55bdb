/*
 * The steps run in one fixed order, each using the previous result: the pid of the started
 * process, the window handle found by that pid, the rectangle of the text component in that
 * window, and the text read back after typing. A missing process or component stops the run with
 * an IllegalStateException, which main turns into exit code 1 after printing its message.
 */
package com.dorsadex.mfw.bridge.example;

import com.dorsadex.mfw.bridge.NativeAccess;
import com.dorsadex.mfw.model.dto.ProcessEndInfoDTO;
import com.dorsadex.mfw.model.dto.ProcessInfoDTO;
import com.dorsadex.mfw.model.dto.ProcessStartupInfoDTO;
import com.dorsadex.mfw.model.dto.RectangleDTO;

/**
 * Drives the desktop through NativeAccess as a robot does: starts a process in the console session
 * and reads it back, clicks into its window with the mouse, types into the window, copies the typed
 * text to the clipboard and reads the clipboard. Ends with System.exit, because the worker thread of
 * NativeAccess keeps the JVM alive: 0 when all was done, 1 when something was not found or failed.
 */
public final class NativeAccessExample {
    private static final String TEXT = "text";

    private NativeAccessExample() {
    }

    public static void main(String[] args) {
        try {
            // With no arguments, a short shell command runs that prints, pauses and prints again;
            // otherwise all arguments are joined with spaces into one command line.
            run(args.length > 0 ? String.join(" ", args) : "echo started; sleep 2; echo done");
        } catch (RuntimeException e) {
            System.out.println("stopped: " + e.getMessage());
            System.exit(1);
        }
        System.exit(0);
    }

    private static void run(String commandLine) {
        int session = NativeAccess.WinSession.getActiveConsoleSessionId();
        // The pipe handles returned here are handed to waitForExit at the end, which gives back
        // the process output.
        ProcessStartupInfoDTO started = NativeAccess.WinSession.startProcessInSession(commandLine, ".", session, true);
        int pid = started.getPid();
        ProcessInfoDTO process = NativeAccess.Process.get(pid);
        if (process == null) {
            throw new IllegalStateException("no running process " + pid + " for \"" + commandLine + "\"");
        }
        System.out.println("started: " + process);
        System.out.println("running: " + NativeAccess.Process.isExist(pid) + ", arch " + NativeAccess.Process.getArch(pid));

        long hWnd = NativeAccess.Window.findWindowBy(pid);
        System.out.println("window: " + hWnd + " \"" + NativeAccess.Window.getTitle(hWnd) + "\" at " + NativeAccess.Window.getRect(hWnd));

        RectangleDTO text = NativeAccess.Component.getRect(hWnd, TEXT);
        if (text == null) {
            throw new IllegalStateException("no " + TEXT + " component in window " + hWnd);
        }
        // The pointer lands 10 pixels right of and below the component's top-left corner, so the
        // click falls inside it; a rectangle at (100, 40) gives (110, 50).
        NativeAccess.Mouse.move(text.getX() + 10, text.getY() + 10);
        NativeAccess.Mouse.click(1, 1, 0);
        System.out.println("mouse at " + NativeAccess.Mouse.getPosition() + ", window active: " + NativeAccess.Window.isActive(hWnd));

        NativeAccess.Keyboard.type(hWnd, "Hello from the bridge", false);
        String typed = NativeAccess.Component.getText(hWnd, TEXT);
        System.out.println("typed: " + typed);

        NativeAccess.Clipboard.put(typed);
        System.out.println("clipboard: " + NativeAccess.Clipboard.get());

        // Called last, after all window steps; afterwards the window is only asked whether it
        // outlived the process.
        ProcessEndInfoDTO end = NativeAccess.Process.waitForExit(pid, started.getOutputRd(), started.getOutputWr());
        // Surrounding whitespace is stripped and newlines become |, so the output prints on one
        // line.
        System.out.println("ended: exit code " + end.getExitCode() + ", output " + end.getOutput().strip().replace('\n', '|'));
        System.out.println("window exists after exit: " + NativeAccess.Window.isExists(hWnd));
    }
}
