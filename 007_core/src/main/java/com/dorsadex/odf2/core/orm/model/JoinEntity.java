/*
 * ORMLite row of join_entity that links a join key to an entity's UUID and to a parent
 * transaction. It is written through setters, and only the entity id can be read back here.
 */
package com.dorsadex.odf2.core.orm.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.UUID;

/**
 * Registers an entity under a join key until the entities under that key are joined.
 */
@DatabaseTable(tableName = "join_entity")
public class JoinEntity extends OdfEntity {

    @DatabaseField(columnName = "key")
    private String key;

    @DatabaseField(columnName = "entity_uuid")
    private UUID entityId;

    /**
     * Stored as the parent transaction's id through ORMLite's foreign mapping.
     */
    @DatabaseField(columnName = "parent_transaction", foreign = true)
    private Transaction parentTransaction;

    public void setKey(String key) {
        this.key = key;
    }

    public UUID getEntityId() {
        return entityId;
    }

    public void setEntityId(UUID entityId) {
        this.entityId = entityId;
    }

    public void setParentTransaction(Transaction parentTransaction) {
        this.parentTransaction = parentTransaction;
    }
}
