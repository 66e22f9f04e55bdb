package com.dorsadex.odf2.core.orm.util;

import com.j256.ormlite.dao.BaseDaoImpl;
import com.j256.ormlite.dao.Dao;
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
     * The DAO is made anew: DaoManager would hand back the DAO it keeps for the entity's own table.
     */
    public <T> Dao<T, ?> createDao(String tableName, Class<T> type) throws SQLException {
        DatabaseTableConfig<T> tableConfig = DatabaseTableConfig.fromClass(connectionSource.getDatabaseType(), type);
        tableConfig.setTableName(tableName);
        return new BaseDaoImpl<T, Object>(connectionSource, tableConfig) {
        };
    }
}
