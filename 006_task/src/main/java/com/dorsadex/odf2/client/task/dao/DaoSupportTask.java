/*
 * Writes one row to each of three tables through plain ORMLite DAOs, then reads the rows back. Two
 * dynamic DAOs map the FirstEntity and SecondEntity tables onto ManualTaskDictionaryEntity, and a
 * plain DAO reads that entity's own table. Each read is joined with commas into result1 to
 * result3, so the output shows whether the dynamic DAOs reach the other tables. The inserts come
 * before the reads, and SQL errors are rethrown unchecked.
 */
package com.dorsadex.odf2.client.task.dao;

import com.j256.ormlite.dao.DaoManager;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.DatabaseTableConfig;
import com.dorsadex.odf2.compiler.BotTask;
import com.dorsadex.odf2.core.orm.OrmLiteRepository;
import com.dorsadex.odf2.core.orm.util.DynamicDaoSupport;
import com.dorsadex.odf2.core.orm.util.ManualTaskDictionaryEntity;
import com.dorsadex.odf2.core.task.AdHocTask;
import com.dorsadex.odf2.core.task.TaskInput;
import com.dorsadex.odf2.core.task.output.OdfOutput;
import com.dorsadex.odf2.core.task.output.SingleResult;
import com.dorsadex.odf2.core.task.output.TaskRunnerOutput;

import java.sql.SQLException;
import java.util.stream.Collectors;

import javax.inject.Inject;

@BotTask
public class DaoSupportTask implements AdHocTask {

  private final DynamicDaoSupport dynamicDaoSupport;
  private final ConnectionSource connectionSource;

  @Inject
  public DaoSupportTask(DynamicDaoSupport dynamicDaoSupport, ConnectionSource connectionSource) {
    this.dynamicDaoSupport = dynamicDaoSupport;
    this.connectionSource = connectionSource;
  }

  @Override
  public TaskRunnerOutput run(TaskInput taskInput) {
    SingleResult result = OdfOutput.result();
    try {
      // Each insert creates its DAO through DaoManager on the shared connection source. Nothing
      // here creates the tables, so they must already exist.
      DaoManager.createDao(connectionSource, ManualTaskDictionaryEntity.class)
          .create(new ManualTaskDictionaryEntity("id3", "name3"));
      DaoManager.createDao(connectionSource, FirstEntity.class)
          .create(new FirstEntity("id1", "name1"));
      DaoManager.createDao(connectionSource, SecondEntity.class)
          .create(new SecondEntity("id2", "name2"));

      // The table name comes from FirstEntity while the row type is ManualTaskDictionaryEntity.
      // Rows written as FirstEntity, such as id1/name1, are therefore read back as
      // ManualTaskDictionaryEntity objects.
      OrmLiteRepository<ManualTaskDictionaryEntity> firstDynamicDao = new OrmLiteRepository<>(dynamicDaoSupport.createDao(getTableName(FirstEntity.class), ManualTaskDictionaryEntity.class));
      OrmLiteRepository<ManualTaskDictionaryEntity> secondDynamicDao = new OrmLiteRepository<>(dynamicDaoSupport.createDao(getTableName(SecondEntity.class), ManualTaskDictionaryEntity.class));
      OrmLiteRepository<ManualTaskDictionaryEntity> plainDao = new OrmLiteRepository<>(DaoManager.createDao(connectionSource, ManualTaskDictionaryEntity.class));

      // Each row is rendered with String.valueOf and the results are joined with commas, so an
      // empty table gives an empty string.
      result.withColumn("result1", firstDynamicDao.findAll().stream().map(String::valueOf).collect(Collectors.joining(",")));
      result.withColumn("result2", secondDynamicDao.findAll().stream().map(String::valueOf).collect(Collectors.joining(",")));
      result.withColumn("result3", plainDao.findAll().stream().map(String::valueOf).collect(Collectors.joining(",")));
    } catch (SQLException e) {
      // Wrapping the checked SQLException keeps run within the AdHocTask signature, and the partly
      // filled result is discarded.
      throw new RuntimeException(e);
    }
    return result;
  }

  /**
   * Uses the same table config ORMLite derives for createDao, so the dynamic DAO targets the table
   * written above. A database type without a config of its own gives none, and createDao then takes
   * the entity's annotated table name.
   */
  private String getTableName(Class<?> entityType) throws SQLException {
    DatabaseTableConfig<?> tableConfig = connectionSource.getDatabaseType()
        .extractDatabaseTableConfig(connectionSource, entityType);
    return tableConfig == null
        ? DatabaseTableConfig.extractTableName(connectionSource.getDatabaseType(), entityType)
        : tableConfig.getTableName();
  }
}
