/*
 * Persistent record of one transaction: its parent link after a split, its status as a string, its
 * split marker and its end time. TransactionStatus.setTo writes the status and appliesTo reads it
 * back. JoinByParentTransactionRunner follows the parent link to find a child's siblings.
 */
package com.dorsadex.odf2.core.orm.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.Date;

/**
 * A unit of business-process work. Children made by a split point at their parent through
 * "parent_uuid".
 */
@DatabaseTable(tableName = "transaction")
public class Transaction extends OdfEntity {

    /**
     * Being foreign, a loaded child holds only the parent's uuid here.
     * JoinByParentTransactionRunner therefore reloads the parent by that uuid.
     */
    @DatabaseField(columnName = "parent_uuid", foreign = true)
    private Transaction parent;

    /**
     * The name of a {@link TransactionStatus}.
     */
    @DatabaseField(columnName = "status")
    private String status;

    @DatabaseField(columnName = "split_status")
    private SplitStatus splitStatus;

    @DatabaseField(columnName = "end_time")
    private Date endTime;

    public Transaction getParent() {
        return parent;
    }

    public void setParent(Transaction parent) {
        this.parent = parent;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public SplitStatus getSplitStatus() {
        return splitStatus;
    }

    public void setSplitStatus(SplitStatus splitStatus) {
        this.splitStatus = splitStatus;
    }

    public Date getEndTime() {
        return endTime;
    }
}
