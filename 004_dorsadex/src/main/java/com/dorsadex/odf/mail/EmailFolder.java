/*
 * Names a mailbox folder by its path of display names. Both clients walk this path one name at a
 * time to find the folder.
 */
package com.dorsadex.odf.mail;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * A mailbox folder given by its path of display names, from a top-level folder down, e.g.
 * {@code named("Inbox", "Processed")}.
 */
public class EmailFolder {

    private final List<String> path;

    private EmailFolder(List<String> path) {
        this.path = path;
    }

    public static EmailFolder named(String... path) {
        return new EmailFolder(Collections.unmodifiableList(Arrays.asList(path)));
    }

    public List<String> getPath() {
        return path;
    }

    @Override
    public String toString() {
        // The names are joined with slashes, so named("Inbox", "Processed") prints as
        // Inbox/Processed. The EWS client puts this text into its error messages.
        return String.join("/", path);
    }
}
