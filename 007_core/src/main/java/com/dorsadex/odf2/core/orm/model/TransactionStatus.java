/*
 * Lifecycle statuses of a transaction, bridged to the string status column. setTo writes the
 * constant's name, appliesTo compares it with the current transaction's status, and anyAppliesTo
 * builds a predicate that holds when any listed status matches.
 */
package com.dorsadex.odf2.core.orm.model;

import com.dorsadex.odf2.core.transaction.CurrentTransaction;

import java.util.Arrays;
import java.util.function.Predicate;

/**
 * Stored and queried by name, so toString must stay the name.
 */
public enum TransactionStatus {
    INTAKE_IN_PROGRESS,
    INTAKE_COMPLETED,
    PROCESSING_IN_PROGRESS,
    PROCESSING_COMPLETED,
    SUBMISSION_IN_PROGRESS,
    SUBMISSION_COMPLETED,
    HAS_ERROR,
    ABORTED;

    /**
     * With no statuses given, the predicate is always false.
     */
    public static Predicate<CurrentTransaction> anyAppliesTo(TransactionStatus... statuses) {
        return currentTransaction -> Arrays.stream(statuses).anyMatch(status -> status.appliesTo(currentTransaction));
    }

    public boolean appliesTo(CurrentTransaction currentTransaction) {
        return name().equals(currentTransaction.get().getStatus());
    }

    public void setTo(Transaction transaction) {
        transaction.setStatus(name());
    }
}
