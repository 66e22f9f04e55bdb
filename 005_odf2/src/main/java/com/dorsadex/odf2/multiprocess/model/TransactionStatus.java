/*
 * Two framework statuses; ErrorHandlingTaskRunner stores the chosen constant's name() on the
 * transaction.
 */
package com.dorsadex.odf2.multiprocess.model;

/**
 * Statuses the framework itself gives a transaction; stored by name.
 */
public enum TransactionStatus {
    HAS_ERROR,
    ABORTED
}
