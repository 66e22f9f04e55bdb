/*
 * Pairs the encoded image bytes with their format name; the array is kept and handed out as given,
 * not copied.
 */
package com.dorsadex.odf2.core.dorsatix.rpa;

/**
 * An image of the RPA session's screen, encoded in the given ImageIO format.
 */
public class Screenshot {
    private final byte[] data;
    private final String format;

    public Screenshot(byte[] data, String format) {
        this.data = data;
        this.format = format;
    }

    public byte[] getData() {
        return data;
    }

    public String getFormat() {
        return format;
    }
}
