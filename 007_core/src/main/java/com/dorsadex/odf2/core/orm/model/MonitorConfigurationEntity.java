/*
 * ORMLite row of monitor_configuration that holds a monitor class name as a string; nothing here
 * checks that such a class exists.
 */
package com.dorsadex.odf2.core.orm.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = "monitor_configuration")
public class MonitorConfigurationEntity extends OdfEntity {

    @DatabaseField(columnName = "monitor_class")
    private String monitorClass;

    public String getMonitorClass() {
        return monitorClass;
    }

    public void setMonitorClass(String monitorClass) {
        this.monitorClass = monitorClass;
    }
}
