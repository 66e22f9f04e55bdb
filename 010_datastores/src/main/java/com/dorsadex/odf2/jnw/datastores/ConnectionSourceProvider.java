package com.dorsadex.odf2.jnw.datastores;

import com.j256.ormlite.db.DatabaseType;
import com.j256.ormlite.jdbc.DataSourceConnectionSource;
import com.j256.ormlite.support.ConnectionSource;
import com.dorsadex.odf2.core.orm.repository.DatastoreDatabaseType;
import com.dorsadex.odf2.core.settings.UseCaseSettings;
import com.dorsadex.spa.jnative.worker.core.api.TaskInputContext;
import com.dorsadex.spa.jnative.worker.core.api.context.DigitalWorkerInfo;
import com.dorsadex.spa.jnative.worker.core.processor.ITaskContextHolder;

import java.sql.SQLException;

import javax.sql.DataSource;

/**
 * Wrapper around JNW datasource that takes care of correctly configuring {@link ConnectionSource},
 * especially it gets current Data Store configuration from TaskContextHolder.
 */
public class ConnectionSourceProvider {

  private final DataSource dataSource;
  private final ITaskContextHolder contextHolder;

  public ConnectionSourceProvider(final DataSource dataSource, final ITaskContextHolder contextHolder) {
    this.dataSource = dataSource;
    this.contextHolder = contextHolder;
  }

  /**
   * Creates a new {@link ConnectionSource} using the data source provided in
   * the constructor. It also sets Database type using Current Data Store details
   * taken from {@link ITaskContextHolder} passed to the constructor.
   *
   * @return {@link ConnectionSource}
   * @throws SQLException
   */
  public ConnectionSource newConnectionSource() throws SQLException {

    // The context is read on every call, not in the constructor, so each new connection source
    // reflects the task the holder carries at that moment.
    final TaskInputContext context = contextHolder.getContext();
    // A missing context or worker info fails here with IllegalStateException instead of a later
    // NullPointerException inside the builder.
    if (context == null) {
      throw new IllegalStateException("Unable to get TaskInputContext from ITaskContextHolder: getContext() returns null");
    }

    final DigitalWorkerInfo digitalWorkerInfo = context.getDwInfo();
    if (digitalWorkerInfo == null) {
      throw new IllegalStateException("Unable to get DigitalWorkerInfo from TaskInputContext: getDwInfo() returns null");
    }

    // The use case code fills both the code and the name.
    final UseCaseSettings useCaseSettings = new UseCaseSettings.Builder()
        .code(digitalWorkerInfo.getUseCaseCode())
        .name(digitalWorkerInfo.getUseCaseCode())
        .versionAndModelVersion(digitalWorkerInfo.getUseCaseVersion())
        .modelVersion(digitalWorkerInfo.getDataModelVersion())
        .versionedDatastorePattern(digitalWorkerInfo.getVersionedDataStoreNamePattern())
        .nonVersionedDatastorePattern(digitalWorkerInfo.getNonVersionedDataStoreNamePattern())
        .build();

    final DatabaseType databaseType = new DatastoreDatabaseType(useCaseSettings);
    // Every call builds a new ConnectionSource over the same shared dataSource.
    return new DataSourceConnectionSource(dataSource, databaseType);
  }
}
