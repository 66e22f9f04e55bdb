/*
 * ORMLite-mapped stage row, looked up by name when StageLoggingService writes a log entry. ORMLite
 * needs the no-argument constructor to build rows it reads.
 */
package com.dorsadex.odf2.core.orm.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * A named stage of the business process that transactions pass through.
 */
@DatabaseTable(tableName = "stage")
public class Stage extends OdfEntity {

    @DatabaseField(columnName = "name")
    private String name;

    public Stage() {
    }

    public Stage(String name) {
        this.name = name;
    }
}
