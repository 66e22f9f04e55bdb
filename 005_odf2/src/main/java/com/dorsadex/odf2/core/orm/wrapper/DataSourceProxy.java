/*
 * Wraps a DataSource with Spring's DelegatingDataSource, which passes every call to it, giving the
 * run's datastore a distinct type to inject by.
 */
package com.dorsadex.odf2.core.orm.wrapper;

import javax.sql.DataSource;

import org.springframework.jdbc.datasource.DelegatingDataSource;

/**
 * The datastore of the run, as the platform hands it to the bot.
 */
public class DataSourceProxy extends DelegatingDataSource {

    public DataSourceProxy(DataSource dataSource) {
        super(dataSource);
    }
}
