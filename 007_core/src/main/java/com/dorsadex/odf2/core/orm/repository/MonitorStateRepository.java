/*
 * Finds the state row for a monitor id and, if absent, inserts one stamped with the current time
 * of the injected OdfTime clock.
 */
package com.dorsadex.odf2.core.orm.repository;

import com.j256.ormlite.support.ConnectionSource;
import com.dorsadex.odf2.core.OdfException;
import com.dorsadex.odf2.core.orm.model.MonitorStateEntity;
import com.dorsadex.odf2.core.time.OdfTime;

import java.sql.SQLException;
import java.time.Instant;

public class MonitorStateRepository extends OrmLiteRepository<MonitorStateEntity> {

    private final OdfTime odfTime;

    public MonitorStateRepository(ConnectionSource connectionSource, OdfTime odfTime) throws SQLException {
        super(connectionSource, MonitorStateEntity.class);
        this.odfTime = odfTime;
    }

    public MonitorStateEntity findOrCreateByMonitorId(String monitorId) {
        try {
            // queryForFirst returns the first row with this monitor id, or null when none exists.
            MonitorStateEntity foundEntity = dao.queryBuilder()
                    .where()
                    .eq("monitor_id", monitorId)
                    .queryForFirst();
            if (foundEntity != null) {
                return foundEntity;
            }
            // The new state is persisted at once, so later calls for the same id find it instead
            // of creating another.
            return create(new MonitorStateEntity(monitorId, Instant.now(odfTime.getClock())));
        } catch (SQLException e) {
            throw new OdfException(e);
        }
    }
}
