/*
 * One list, ordered bottom to top and guarded by the class lock, holds every window, and each
 * lookup first drops the windows whose process has ended. open hands out handles from 0x10010 in
 * steps of 0x10, places the window 40 pixels further down and right for each window already open
 * and back at the origin at ten, and makes it active; activate moves a window to the top. The text
 * control fills the window below a 30-pixel title bar. await re-checks its condition every 50 ms,
 * and its wait releases the lock meanwhile.
 */
package com.dorsadex.mfw.bridge;

import com.dorsadex.mfw.model.dto.ComponentDTO;
import com.dorsadex.mfw.model.dto.RectangleDTO;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;
import java.util.function.Function;

/**
 * Stand-in: the Windows desktop the native calls work on, held in memory. Every process started
 * through NativeWinSession opens one top-level window with one text control ("text"); a window goes
 * away when it is closed or its process ends.
 */
final class StandInDesktop {
    static final String TEXT_ID = "text";
    static final String WINDOW_CLASS = "Window";
    static final int SCREEN_WIDTH = 1920;
    static final int SCREEN_HEIGHT = 1080;
    private static final int TITLE_BAR = 30;

    /** Bottom first, top last. */
    private static final List<Window> WINDOWS = new ArrayList<>();
    private static long nextHandle = 0x10000;
    private static long active;

    static final class Window {
        final long hWnd;
        final int pid;
        final String title;
        final StringBuilder text = new StringBuilder();
        int x;
        int y;
        int width = 640;
        int height = 480;
        boolean minimized;
        boolean nonInteractable;

        private Window(long hWnd, int pid, String title) {
            this.hWnd = hWnd;
            this.pid = pid;
            this.title = title;
        }

        boolean contains(int px, int py) {
            return !minimized && px >= x && px < x + width && py >= y && py < y + height;
        }

        boolean textContains(int px, int py) {
            return contains(px, py) && py >= y + TITLE_BAR;
        }

        RectangleDTO rect() {
            return new RectangleDTO(x, y, width, height);
        }

        ComponentDTO component() {
            return new ComponentDTO(TEXT_ID, "Text", "Edit", text.toString(),
                new RectangleDTO(x, y + TITLE_BAR, width, height - TITLE_BAR));
        }
    }

    private StandInDesktop() {
    }

    static synchronized long open(int pid, String title) {
        Window window = new Window(nextHandle += 0x10, pid, title);
        window.x = 40 * (WINDOWS.size() % 10);
        window.y = window.x;
        WINDOWS.add(window);
        active = window.hWnd;
        return window.hWnd;
    }

    static synchronized List<Window> windows() {
        WINDOWS.removeIf(w -> !NativeProcess.isExist(w.pid));
        return new ArrayList<>(WINDOWS);
    }

    static synchronized Optional<Window> window(long hWnd) {
        return windows().stream().filter(w -> w.hWnd == hWnd).findFirst();
    }

    static synchronized <T> T read(long hWnd, Function<Window, T> reader, T absent) {
        return window(hWnd).map(reader).orElse(absent);
    }

    /**
     * Reads the window's control metaId, the text control being its only one.
     */
    static <T> T readText(long hWnd, String metaId, Function<Window, T> reader, T absent) {
        return TEXT_ID.equals(metaId) ? read(hWnd, reader, absent) : absent;
    }

    static synchronized boolean update(long hWnd, Consumer<Window> change) {
        Optional<Window> window = window(hWnd);
        window.ifPresent(change);
        return window.isPresent();
    }

    static synchronized Optional<Window> at(int x, int y) {
        List<Window> windows = windows();
        for (int i = windows.size() - 1; i >= 0; i--) {
            if (windows.get(i).contains(x, y)) {
                return Optional.of(windows.get(i));
            }
        }
        return Optional.empty();
    }

    static synchronized long active() {
        return window(active).isPresent() ? active : 0;
    }

    static synchronized boolean activate(long hWnd) {
        return update(hWnd, w -> {
            WINDOWS.remove(w);
            WINDOWS.add(w);
            w.minimized = false;
            active = hWnd;
        });
    }

    static synchronized boolean moveAbove(long hWnd, long hWndTarget) {
        Optional<Window> window = window(hWnd);
        Optional<Window> target = window(hWndTarget);
        if (window.isEmpty() || target.isEmpty()) {
            return false;
        }
        WINDOWS.remove(window.get());
        WINDOWS.add(WINDOWS.indexOf(target.get()) + 1, window.get());
        return true;
    }

    /**
     * Removes the window; a process whose last window closes ends.
     */
    static synchronized boolean close(long hWnd) {
        Optional<Window> window = window(hWnd);
        window.ifPresent(w -> {
            WINDOWS.remove(w);
            if (WINDOWS.stream().noneMatch(other -> other.pid == w.pid)) {
                NativeProcess.close(w.pid);
            }
        });
        return window.isPresent();
    }

    /**
     * Polls the condition for up to timeout ms (forever when negative).
     */
    static synchronized boolean await(BooleanSupplier condition, long timeout) {
        long deadline = System.currentTimeMillis() + timeout;
        while (!condition.getAsBoolean()) {
            long remaining = timeout < 0 ? 50 : deadline - System.currentTimeMillis();
            if (remaining <= 0) {
                return false;
            }
            try {
                StandInDesktop.class.wait(Math.min(remaining, 50));
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return false;
            }
        }
        return true;
    }

    static String xml(Window window, boolean includeChildren) {
        String element = String.format("<window hWnd=\"%d\" pid=\"%d\" title=\"%s\" class=\"%s\" x=\"%d\" y=\"%d\" width=\"%d\" height=\"%d\"",
            window.hWnd, window.pid, escape(window.title), WINDOW_CLASS, window.x, window.y, window.width, window.height);
        if (!includeChildren) {
            return element + "/>";
        }
        ComponentDTO text = window.component();
        return element + String.format("><component metaId=\"%s\" name=\"%s\" class=\"%s\" text=\"%s\"/></window>",
            text.getMetaId(), text.getName(), text.getClassName(), escape(text.getText()));
    }

    private static String escape(String value) {
        return value.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }
}
