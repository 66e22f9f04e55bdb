/*
 * Mutable options that are built by chaining: each method sets one option on this instance and
 * returns it, as in new FetchOptions().markAsRead().batchSize(10). Both flags start false, and no
 * method turns them off again.
 */
package com.dorsadex.odf.mail;

import java.util.Optional;

/**
 * How messages are fetched: whether a missing folder path is created, whether each fetched message
 * is marked as read, and how many messages one request reads at most.
 */
public class FetchOptions {

    private boolean createPathIfAbsent;
    private boolean markAsRead;
    /**
     * Stays null until batchSize is called, so getBatchSize is empty and the EWS client then reads
     * all matching messages at once.
     */
    private Integer batchSize;

    public FetchOptions createPathIfAbsent() {
        createPathIfAbsent = true;
        return this;
    }

    public FetchOptions markAsRead() {
        markAsRead = true;
        return this;
    }

    public FetchOptions batchSize(int batchSize) {
        this.batchSize = batchSize;
        return this;
    }

    public boolean isCreatePathIfAbsent() {
        return createPathIfAbsent;
    }

    public boolean isMarkAsRead() {
        return markAsRead;
    }

    public Optional<Integer> getBatchSize() {
        return Optional.ofNullable(batchSize);
    }
}
