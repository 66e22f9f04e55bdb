/*
 * Reads and writes per-monitor-class configuration. findByMonitorClass returns the stored row or,
 * when there is none, a new unsaved entity with only the monitor class set. createOrUpdate inserts
 * or updates depending on whether the entity has a UUID.
 */
package com.dorsadex.odf2.core.orm.repository;

import com.j256.ormlite.support.ConnectionSource;
import com.dorsadex.odf2.core.OdfException;
import com.dorsadex.odf2.core.orm.model.MonitorConfigurationEntity;

import java.sql.SQLException;

public class MonitorConfigurationRepository extends OrmLiteRepository<MonitorConfigurationEntity> {

    public MonitorConfigurationRepository(ConnectionSource connectionSource) throws SQLException {
        super(connectionSource, MonitorConfigurationEntity.class);
    }

    public MonitorConfigurationEntity findByMonitorClass(String monitorClass) {
        try {
            MonitorConfigurationEntity foundEntity = dao.queryBuilder()
                    .where()
                    .eq("monitor_class", monitorClass)
                    .queryForFirst();
            // A missing row is not an error here: the caller gets a new unsaved object to fill in.
            if (foundEntity != null) {
                return foundEntity;
            }
            MonitorConfigurationEntity newConfiguration = new MonitorConfigurationEntity();
            newConfiguration.setMonitorClass(monitorClass);
            return newConfiguration;
        } catch (SQLException e) {
            throw new OdfException(e);
        }
    }

    public MonitorConfigurationEntity createOrUpdate(MonitorConfigurationEntity entity) {
        // A null UUID selects create; any other value selects update.
        return entity.getUuid() == null ? create(entity) : update(entity);
    }
}
