/*
 * Cache row for OCR output in table ocr_cache of the non-versioned datastore. Unlike the OdfEntity
 * subclasses, it is keyed by its own string key. Because that key is the primary key, one key can
 * hold only one row.
 */
package com.dorsadex.odf2.core.orm.model.internal;

import com.dorsadex.odf2.core.orm.model.Datastore;
import com.dorsadex.odf2.core.orm.model.DatastoreType;
import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * An OCR result kept under the key of the document it was made from.
 */
@Datastore(type = DatastoreType.NON_VERSIONED)
@DatabaseTable(tableName = "ocr_cache")
public class OcrCacheEntity {

    @DatabaseField(columnName = "key", id = true)
    private String key;

    /**
     * LONG_STRING so that large OCR text fits in one column.
     */
    @DatabaseField(columnName = "value", dataType = DataType.LONG_STRING)
    private String value;

    public OcrCacheEntity() {
    }

    public OcrCacheEntity(String key, String value) {
        this.key = key;
        this.value = value;
    }

    public String getKey() {
        return key;
    }

    public String getValue() {
        return value;
    }
}
