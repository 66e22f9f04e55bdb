/*
 * Wraps a driver task so that any Exception it throws is rethrown as RpaTaskExecutionException,
 * carrying the original as cause and a screenshot taken at that moment.
 */
package com.dorsadex.odf2.core.dorsatix.rpa;

import com.dorsadex.rpa.driver.Driver;

import java.util.function.Consumer;
import java.util.function.UnaryOperator;

public class ScreenCapturingTaskWrapper implements UnaryOperator<Consumer<Driver>> {
    private final RpaScreenshotService screenshotService;

    public ScreenCapturingTaskWrapper(RpaScreenshotService screenshotService) {
        this.screenshotService = screenshotService;
    }

    @Override
    public Consumer<Driver> apply(Consumer<Driver> task) {
        return driver -> {
            try {
                task.accept(driver);
            } catch (Exception e) {
                // Errors pass through unwrapped. If captureScreen itself throws, its exception
                // replaces the task's.
                throw new RpaTaskExecutionException(e, screenshotService.captureScreen());
            }
        };
    }
}
