/*
 * Adapts the older repository base to DAOs of any id type, so a DAO made for another table name,
 * whose id type is unknown, can back a repository.
 */
package com.dorsadex.odf2.core.orm;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.support.ConnectionSource;

import java.sql.SQLException;
import java.util.UUID;

/**
 * A repository over any DAO, also one whose table is not the entity's own.
 */
public class OrmLiteRepository<T> extends com.dorsadex.odf2.core.orm.repository.OrmLiteRepository<T> {

    /**
     * The cast to a UUID id is unchecked and erased, so nothing verifies the DAO's real id type at
     * runtime.
     */
    @SuppressWarnings("unchecked")
    public OrmLiteRepository(Dao<T, ?> dao) {
        super((Dao<T, UUID>) dao);
    }

    public OrmLiteRepository(ConnectionSource connectionSource, Class<T> entityType) throws SQLException {
        super(connectionSource, entityType);
    }
}
