/*
 * Stores OCR cache entries keyed by a string through an ORMLite DAO, turning every SQLException
 * into an unchecked OdfException so callers need no checked handling.
 */
package com.dorsadex.odf2.core.orm.repository;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.dao.DaoManager;
import com.j256.ormlite.support.ConnectionSource;
import com.dorsadex.odf2.core.OdfException;
import com.dorsadex.odf2.core.orm.model.internal.OcrCacheEntity;

import java.sql.SQLException;
import java.util.Optional;

public class OcrCacheRepository {

    private final Dao<OcrCacheEntity, String> dao;

    public OcrCacheRepository(ConnectionSource connectionSource) throws SQLException {
        this.dao = DaoManager.createDao(connectionSource, OcrCacheEntity.class);
    }

    /**
     * Runs two statements: an id lookup picks UPDATE for an existing key and INSERT for a new one.
     */
    public void createOrUpdate(OcrCacheEntity entity) {
        try {
            if (exists(entity.getKey())) {
                dao.update(entity);
            } else {
                dao.create(entity);
            }
        } catch (SQLException e) {
            throw new OdfException(e);
        }
    }

    /**
     * A key with no row yields an empty Optional rather than an exception.
     */
    public Optional<OcrCacheEntity> get(String key) {
        try {
            return Optional.ofNullable(dao.queryForId(key));
        } catch (SQLException e) {
            throw new OdfException(e);
        }
    }

    public void delete(String key) {
        try {
            dao.deleteById(key);
        } catch (SQLException e) {
            throw new OdfException(e);
        }
    }

    /**
     * Issues a raw DELETE on the DAO's table name, removing every row in one statement instead of
     * loading entities.
     */
    public void deleteAll() {
        try {
            dao.executeRaw(String.format("DELETE FROM %s", dao.getTableName()));
        } catch (SQLException e) {
            throw new OdfException(e);
        }
    }

    /**
     * Returns the DAO's id check; a database error surfaces as OdfException, never as false.
     */
    public boolean exists(String key) {
        try {
            return dao.idExists(key);
        } catch (SQLException e) {
            throw new OdfException(e);
        }
    }

    public long count() {
        try {
            return dao.countOf();
        } catch (SQLException e) {
            throw new OdfException(e);
        }
    }
}
