/*
 * Takes a screenshot and encodes it into bytes in the configured ImageIO format, returning them as
 * a Screenshot. The image comes from a supplier, RPA::screenshotAsImage by default, and another
 * source can be passed through the package-private constructor.
 */
package com.dorsadex.odf2.core.dorsatix.rpa;

import com.dorsadex.odf2.core.OdfFrameworkException;
import com.dorsadex.rpa.helpers.RPA;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.function.Supplier;

import javax.imageio.ImageIO;

public class RpaScreenshotService {
    private final String format;
    private final Supplier<BufferedImage> rpaScreenshotCall;

    public RpaScreenshotService(String format) {
        this(format, RPA::screenshotAsImage);
    }

    RpaScreenshotService(String format, Supplier<BufferedImage> rpaScreenshotCall) {
        this.format = format;
        this.rpaScreenshotCall = rpaScreenshotCall;
    }

    public String getFormat() {
        return format;
    }

    public Screenshot captureScreen() {
        try (ByteArrayOutputStream outputStream = new ByteArrayOutputStream()) {
            BufferedImage bufferedImage = rpaScreenshotCall.get();
            // If no ImageIO writer handles the format, write returns false without throwing and
            // the byte array stays empty. RpaTaskExecutionException.getScreenshot then returns an
            // empty Optional.
            ImageIO.write(bufferedImage, format, outputStream);
            return new Screenshot(outputStream.toByteArray(), format);
        } catch (IOException e) {
            throw new OdfFrameworkException("Unable to take screenshot", e);
        }
    }
}
