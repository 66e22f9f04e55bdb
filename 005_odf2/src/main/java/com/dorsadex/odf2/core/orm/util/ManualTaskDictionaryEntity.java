/*
 * An ORMLite row of two string columns, id and name, mapped by default to the
 * manual_task_dictionary table.
 */
package com.dorsadex.odf2.core.orm.util;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import lombok.AllArgsConstructor;
import lombok.NoArgsConstructor;
import lombok.ToString;

/**
 * An id with its name, as the dictionaries of manual tasks hold them.
 */
@DatabaseTable(tableName = "manual_task_dictionary")
@NoArgsConstructor
@AllArgsConstructor
@ToString
public class ManualTaskDictionaryEntity {

    /**
     * Neither field is marked as an id, so a DAO over this class has no id column to update or
     * delete by.
     */
    @DatabaseField
    private String id;

    @DatabaseField
    private String name;
}
