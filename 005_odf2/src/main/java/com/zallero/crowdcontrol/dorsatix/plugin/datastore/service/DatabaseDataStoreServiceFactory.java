/*
 * A single shared factory that turns datastore properties into a JDBC DataSource.
 */
package com.zallero.crowdcontrol.dorsatix.plugin.datastore.service;

import com.dorsadex.utils.security.DatabaseProperties;

import javax.sql.DataSource;

import org.springframework.jdbc.datasource.DriverManagerDataSource;

/**
 * The data sources of the datastores that the platform hands to bots.
 */
public final class DatabaseDataStoreServiceFactory {

    private static final DatabaseDataStoreServiceFactory INSTANCE = new DatabaseDataStoreServiceFactory();

    private DatabaseDataStoreServiceFactory() {
    }

    /**
     * The constructor is private, so this instance is the only one.
     */
    public static DatabaseDataStoreServiceFactory getInstance() {
        return INSTANCE;
    }

    public DataSource getDataSource(DatabaseProperties databaseProperties) {
        // Each call gives a new Spring DriverManagerDataSource, which opens a fresh connection on
        // every getConnection and pools none.
        return new DriverManagerDataSource(databaseProperties.getUrl(), databaseProperties.getUser(),
                databaseProperties.getPassword());
    }
}
