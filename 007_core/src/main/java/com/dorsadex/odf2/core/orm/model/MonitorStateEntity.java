/*
 * ORMLite row of monitor_state that holds a monitor id and a creation time.
 */
package com.dorsadex.odf2.core.orm.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.time.Instant;
import java.util.Date;

/**
 * The state of an input monitor, kept from the time the monitor was first seen.
 */
@DatabaseTable(tableName = "monitor_state")
public class MonitorStateEntity extends OdfEntity {

    @DatabaseField(columnName = "monitor_id")
    private String monitorId;

    @DatabaseField(columnName = "created_at")
    private Date createdAt;

    public MonitorStateEntity() {
    }

    /**
     * The Instant is turned into a Date for the column; the no-argument constructor leaves both
     * fields null for ORMLite to fill when it loads a row.
     */
    public MonitorStateEntity(String monitorId, Instant now) {
        this.monitorId = monitorId;
        this.createdAt = Date.from(now);
    }
}
