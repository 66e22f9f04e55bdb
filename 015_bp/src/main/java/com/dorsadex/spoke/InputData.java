/*
 * Wraps the file that a business-process run reads as input: either a given file or a new, empty
 * temporary CSV.
 */
package com.dorsadex.spoke;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;

/**
 * Input file of a business-process run.
 */
public final class InputData {

    private final File file;

    private InputData(File file) {
        this.file = file;
    }

    public static InputData of(File file) {
        return new InputData(file);
    }

    /**
     * @return input data of an empty file
     */
    public static InputData empty() {
        // createTempFile makes a zero-byte file with this prefix and suffix in the default temp
        // directory. deleteOnExit removes it only when the JVM ends normally.
        try {
            File file = Files.createTempFile("input-", ".csv").toFile();
            file.deleteOnExit();
            return new InputData(file);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public File getFile() {
        return file;
    }
}
