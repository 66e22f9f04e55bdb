/*
 * Persistent name/value pair in table config, marked for the non-versioned datastore. The
 * inherited uuid is its primary key, while lookups go by name.
 */
package com.dorsadex.odf2.core.orm.model.internal;

import com.dorsadex.odf2.core.orm.model.Datastore;
import com.dorsadex.odf2.core.orm.model.DatastoreType;
import com.dorsadex.odf2.core.orm.model.OdfEntity;
import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * A named configuration value of the use case. Looked up by example, so a new entity has no field
 * set but its name.
 */
@Datastore(type = DatastoreType.NON_VERSIONED)
@DatabaseTable(tableName = "config")
public class ConfigEntity extends OdfEntity {

    @DatabaseField(columnName = "name")
    private String name;

    /**
     * LONG_STRING maps to a large text column rather than a bounded varchar, so long configuration
     * values fit.
     */
    @DatabaseField(columnName = "value", dataType = DataType.LONG_STRING)
    private String value;

    public ConfigEntity() {
    }

    public ConfigEntity(String name) {
        this.name = name;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }
}
