/*
 * Builds storage object keys of the form "folder/random-uuid.ext" through fluent setters that
 * store parts for generate() to assemble. For example, folder "/docs/" and originalFileName
 * "Scan.PDF" give "docs/<uuid>.pdf". The random part comes from an overridable method, and the
 * folder and extension are cleaned up before joining.
 */
package com.dorsadex.rpa.core.storage;

import java.util.UUID;
import java.util.regex.Pattern;

import org.apache.commons.io.FilenameUtils;
import org.apache.commons.lang3.StringUtils;

public class S3KeyBuilder {
    /**
     * Only letters and digits pass. An explicit extension such as "tar.gz" or "jp-g" fails, and
     * the key then gets no extension at all.
     */
    private static final Pattern FILE_EXTENSION_PATTERN = Pattern.compile("^[a-zA-Z0-9]+$");

    private String folder;
    private String originalFileName;
    private String extension;

    public S3KeyBuilder folder(final String folder) {
        this.folder = folder;
        return this;
    }

    public S3KeyBuilder originalFileName(final String originalFileName) {
        this.originalFileName = originalFileName;
        return this;
    }

    public S3KeyBuilder extension(final String extension) {
        this.extension = extension;
        return this;
    }

    public String generate() {
        final StringBuilder key = new StringBuilder();

        // A null or empty folder leaves the key without any prefix or slash.
        if (StringUtils.isNotEmpty(folder)) {
            key.append(normalizedFolder()).append('/');
        }

        key.append(randomName());

        // An explicit extension wins. Otherwise it is taken from the text after the last dot of
        // originalFileName, and a name without a dot yields "", so no suffix is added.
        final String ext = StringUtils.isNotEmpty(extension) ? extension : FilenameUtils.getExtension(originalFileName);
        if (isValidExtension(ext)) {
            key.append('.').append(ext.toLowerCase());
        }

        return key.toString();
    }

    /**
     * Because this method is protected, a subclass can return a fixed name to make keys
     * predictable.
     */
    protected String randomName() {
        return UUID.randomUUID().toString();
    }

    /**
     * Trims the folder and turns backslashes into slashes, then strips at most one leading and one
     * trailing slash. For example, " \docs\in\ " becomes "docs/in".
     */
    private String normalizedFolder() {
        String name = folder.trim().replace("\\", "/");
        if (name.startsWith("/")) {
            name = name.substring(1);
        }
        if (name.endsWith("/")) {
            name = name.substring(0, name.length() - 1);
        }
        return name;
    }

    private boolean isValidExtension(final String extension) {
        if (StringUtils.isEmpty(extension)) {
            return false;
        }
        return FILE_EXTENSION_PATTERN.matcher(extension).matches();
    }
}
