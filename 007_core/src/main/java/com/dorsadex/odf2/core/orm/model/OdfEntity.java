/*
 * Base class for the ORMLite entities keyed by a UUID. Subclasses inherit the uuid column and read
 * it through getUuid.
 */
package com.dorsadex.odf2.core.orm.model;

import com.j256.ormlite.field.DatabaseField;

import java.util.UUID;

/**
 * An entity with a UUID id in column "uuid". A null id is generated when the entity is created.
 */
public abstract class OdfEntity {

    @DatabaseField(columnName = "uuid", generatedId = true)
    private UUID uuid;

    public UUID getUuid() {
        return uuid;
    }
}
