/*
 * Marks, in Transaction.splitStatus, a transaction that has been split into children.
 */
package com.dorsadex.odf2.core.orm.model;

/**
 * A transaction that is not split has no split status.
 */
public enum SplitStatus {
    SPLIT
}
