/*
 * Cache of OCR results keyed by a string, kept on its own DAO because OrmLiteRepository works only
 * with UUID ids. Each method is one DAO call except createOrUpdate, which first checks whether the
 * key exists. deleteAll clears the table with raw SQL. Every SQL failure is wrapped in
 * OdfException.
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

    public void createOrUpdate(OcrCacheEntity entity) {
        try {
            // Two round trips: an existence check, then update or create, chosen by whether the
            // key already has a row.
            if (exists(entity.getKey())) {
                dao.update(entity);
            } else {
                dao.create(entity);
            }
        } catch (SQLException e) {
            throw new OdfException(e);
        }
    }

    public Optional<OcrCacheEntity> get(String key) {
        try {
            // A missing key gives an empty Optional rather than null.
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

    public void deleteAll() {
        try {
            // The table name comes from the DAO's own configuration, so the statement removes
            // every row of the cache table.
            dao.executeRaw(String.format("DELETE FROM %s", dao.getTableName()));
        } catch (SQLException e) {
            throw new OdfException(e);
        }
    }

    public boolean exists(String key) {
        try {
            return dao.idExists(key);
        } catch (SQLException e) {
            throw new OdfException(e);
        }
    }

    public long count() {
        try {
            // Counts all cached rows in the table.
            return dao.countOf();
        } catch (SQLException e) {
            throw new OdfException(e);
        }
    }
}
