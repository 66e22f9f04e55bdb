/*
 * Generic Repository over an ORMLite Dao with UUID ids, which subclasses extend with their own
 * queries through the protected dao field. Each operation is one DAO call, and any SQLException is
 * rethrown as an unchecked OdfException so callers need not handle checked exceptions. create,
 * createAll and update return the very object passed in rather than reloading it.
 */
package com.dorsadex.odf2.core.orm.repository;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.dao.DaoManager;
import com.j256.ormlite.support.ConnectionSource;
import com.dorsadex.odf2.core.OdfException;

import java.sql.SQLException;
import java.util.Collection;
import java.util.List;
import java.util.Optional;
import java.util.UUID;

public class OrmLiteRepository<T> implements Repository<T, UUID> {
    /**
     * Subclasses query it directly, and getDao exposes it outside the hierarchy.
     */
    protected final Dao<T, UUID> dao;

    public OrmLiteRepository(ConnectionSource connectionSource, Class<T> entityType) throws SQLException {
        // DaoManager builds the DAO from the entity class and its annotations.
        this.dao = DaoManager.createDao(connectionSource, entityType);
    }

    /**
     * Lets a caller supply a ready DAO instead of building one from a connection source.
     */
    protected OrmLiteRepository(Dao<T, UUID> dao) {
        this.dao = dao;
    }

    @Override
    public T create(T entity) {
        try {
            dao.create(entity);
            // Returns the argument itself, whatever the DAO did to it during insert.
            return entity;
        } catch (SQLException e) {
            throw new OdfException(e);
        }
    }

    @Override
    public Collection<T> createAll(Collection<T> entities) {
        try {
            // The whole collection goes to the DAO in one call, and the same collection is
            // returned.
            dao.create(entities);
            return entities;
        } catch (SQLException e) {
            throw new OdfException(e);
        }
    }

    @Override
    public Optional<T> findById(UUID id) {
        try {
            // A missing id gives an empty Optional rather than null.
            return Optional.ofNullable(dao.queryForId(id));
        } catch (SQLException e) {
            throw new OdfException(e);
        }
    }

    @Override
    public boolean existsById(UUID id) {
        try {
            return dao.idExists(id);
        } catch (SQLException e) {
            throw new OdfException(e);
        }
    }

    @Override
    public List<T> findAll() {
        try {
            // Loads every row of the table into one list.
            return dao.queryForAll();
        } catch (SQLException e) {
            throw new OdfException(e);
        }
    }

    @Override
    public long count() {
        try {
            return dao.countOf();
        } catch (SQLException e) {
            throw new OdfException(e);
        }
    }

    @Override
    public T update(T entity) {
        try {
            dao.update(entity);
            return entity;
        } catch (SQLException e) {
            throw new OdfException(e);
        }
    }

    @Override
    public void deleteById(UUID id) {
        try {
            dao.deleteById(id);
        } catch (SQLException e) {
            throw new OdfException(e);
        }
    }

    @Override
    public void delete(T entity) {
        try {
            dao.delete(entity);
        } catch (SQLException e) {
            throw new OdfException(e);
        }
    }

    @Override
    public void deleteAll(Collection<T> entities) {
        try {
            // Deletes the given entities in one DAO call.
            dao.delete(entities);
        } catch (SQLException e) {
            throw new OdfException(e);
        }
    }

    public Dao<T, UUID> getDao() {
        return dao;
    }
}
