package com.dorsadex.rpa.helpers;

import com.dorsadex.rpa.driver.Driver;

import java.awt.image.BufferedImage;
import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in: the RPA SDK's entry point over a plain in-memory screen. A session is open on the thread
 * that started it until it ends.
 */
public final class RPA {
    private static final int SCREEN_WIDTH = 1280;
    private static final int SCREEN_HEIGHT = 720;
    private static final ThreadLocal<Driver> SESSION = new ThreadLocal<>();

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
}
