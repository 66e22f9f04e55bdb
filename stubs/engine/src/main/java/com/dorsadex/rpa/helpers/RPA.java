package com.dorsadex.rpa.helpers;

import com.dorsadex.rpa.driver.Driver;

import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.NoSuchElementException;
import java.util.function.Predicate;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stand-in: the RPA SDK's entry point over a plain in-memory screen and desktop. A session is open on
 * the thread that started it until it ends. The desktop driver opens programs as windows (only
 * Notepad is installed) and finds windows and their controls by selectors such as
 * {@code .Notepad[title*='- Notepad']} or {@code .Button[name='Close']}.
 */
public final class RPA {
    private static final int SCREEN_WIDTH = 1280;
    private static final int SCREEN_HEIGHT = 720;
    private static final ThreadLocal<Driver> SESSION = new ThreadLocal<>();
    private static final ThreadLocal<UiElement> CURRENT_WINDOW = new ThreadLocal<>();
    private static final List<UiElement> WINDOWS = new ArrayList<>();
    private static final Pattern SELECTOR = Pattern.compile("\\.(\\w+)(?:\\[(\\w+)(\\*?=)'([^']*)'])?");

    private RPA() {
    }

    public static Driver startSession(String driverName, Map<String, Object> capabilities) {
        Driver driver = new Driver(driverName, new HashMap<>(capabilities));
        SESSION.set(driver);
        return driver;
    }

    /**
     * A browser the session started is quit.
     */
    public static void endSession() {
        if (SESSION.get() != null) {
            SESSION.get().quit();
        }
        SESSION.remove();
        CURRENT_WINDOW.remove();
    }

    public static Driver driver() {
        Driver driver = SESSION.get();
        if (driver == null) {
            throw new IllegalStateException("No RPA session is open");
        }
        return driver;
    }

    /**
     * The screen of the open session; nothing is drawn on it.
     */
    public static BufferedImage screenshotAsImage() {
        driver();
        return new BufferedImage(SCREEN_WIDTH, SCREEN_HEIGHT, BufferedImage.TYPE_INT_RGB);
    }

    public static void open(String program) {
        if (!"desktop".equals(driver().getName())) {
            throw new IllegalStateException("Programs are opened by the desktop driver, not " + driver().getName());
        }
        if (!"notepad".equalsIgnoreCase(program)) {
            throw new IllegalArgumentException("No program '" + program + "' on this desktop");
        }
        UiElement notepad = new UiElement("Notepad", Map.of("title", "Untitled - Notepad"), null);
        notepad.addControl("RichEditD2DPT", Map.of("name", "Text editor"));
        notepad.addControl("Button", Map.of("name", "Close"));
        synchronized (WINDOWS) {
            WINDOWS.add(notepad);
        }
    }

    /**
     * The open window that matches becomes the one whose controls {@link #$(String)} finds.
     */
    public static UiElement window(String selector) {
        driver();
        Predicate<UiElement> matches = matcher(selector);
        synchronized (WINDOWS) {
            UiElement window = WINDOWS.stream().filter(UiElement::isOpen).filter(matches).reduce((a, b) -> b)
                    .orElseThrow(() -> new NoSuchElementException("No open window " + selector));
            CURRENT_WINDOW.set(window);
            return window;
        }
    }

    public static UiElement $(String selector) {
        driver();
        UiElement window = CURRENT_WINDOW.get();
        if (window == null || !window.isOpen()) {
            throw new NoSuchElementException("No open window to find " + selector + " in");
        }
        return window.getControls().stream().filter(matcher(selector)).findFirst()
                .orElseThrow(() -> new NoSuchElementException("No control " + selector));
    }

    /**
     * Every window opened on this desktop, the closed ones too, with what was typed into them.
     */
    public static List<UiElement> windows() {
        synchronized (WINDOWS) {
            return new ArrayList<>(WINDOWS);
        }
    }

    private static Predicate<UiElement> matcher(String selector) {
        Matcher parts = SELECTOR.matcher(selector);
        if (!parts.matches()) {
            throw new IllegalArgumentException("Not a selector: " + selector);
        }
        return element -> element.getClassName().equals(parts.group(1)) && (parts.group(2) == null
                || element.getAttribute(parts.group(2)).filter(value -> parts.group(3).equals("=")
                ? value.equals(parts.group(4)) : value.contains(parts.group(4))).isPresent());
    }
}
