/*
 * Builds ORMLite DAOs that map an entity class onto a table name chosen at call time, over one
 * shared connection source, while leaving DaoManager's cache for the entity's own table as it was
 * before the call.
 */
package com.dorsadex.odf2.core.orm.util;

import com.j256.ormlite.dao.BaseDaoImpl;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.dao.DaoManager;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.DatabaseTableConfig;

import java.sql.SQLException;

/**
 * DAOs that map an entity onto a table other than its own.
 */
public class DynamicDaoSupport {

    private final ConnectionSource connectionSource;

    public DynamicDaoSupport(ConnectionSource connectionSource) {
        this.connectionSource = connectionSource;
    }

    /**
     * The DAO is made anew, as DaoManager would hand back the DAO it keeps for the entity's own table.
     * A new DAO registers itself as that one, so the entity's own DAO is put back.
     */
    public <T> Dao<T, ?> createDao(String tableName, Class<T> type) throws SQLException {
        // Reads the class's field annotations for this source's database type, then swaps only the
        // table name; e.g. ManualTaskDictionaryEntity with dict_a maps its id and name columns
        // onto dict_a.
        DatabaseTableConfig<T> tableConfig = DatabaseTableConfig.fromClass(connectionSource.getDatabaseType(), type);
        tableConfig.setTableName(tableName);
        // Looked up before the new DAO is made, because making it changes what DaoManager holds
        // for the class.
        Dao<T, ?> entityDao = DaoManager.lookupDao(connectionSource, type);
        // An anonymous subclass, as BaseDaoImpl is abstract.
        Dao<T, ?> dao = new BaseDaoImpl<T, Object>(connectionSource, tableConfig) {
        };
        if (entityDao == null) {
            // Nothing was cached before, so the new DAO is removed rather than left as the class's
            // DAO.
            DaoManager.unregisterDao(connectionSource, dao);
        } else {
            // Puts the earlier DAO back over the new one's registration.
            DaoManager.registerDao(connectionSource, entityDao);
        }
        return dao;
    }
}
