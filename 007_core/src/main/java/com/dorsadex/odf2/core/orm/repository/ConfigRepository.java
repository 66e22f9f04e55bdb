/*
 * Looks up configuration entries by name using ORMLite query-by-example, wrapping SQL failures in
 * OdfException with the name in the message.
 */
package com.dorsadex.odf2.core.orm.repository;

import com.j256.ormlite.support.ConnectionSource;
import com.dorsadex.odf2.core.OdfException;
import com.dorsadex.odf2.core.orm.model.internal.ConfigEntity;

import java.sql.SQLException;
import java.util.Optional;

public class ConfigRepository extends OrmLiteRepository<ConfigEntity> {
    public ConfigRepository(ConnectionSource connectionSource) throws SQLException {
        super(connectionSource, ConfigEntity.class);
    }

    public Optional<ConfigEntity> findByName(String name) {
        try {
            // queryForMatching matches rows against the fields set on the example entity; findAny
            // returns one match, with no rule for which if several share the name, and empty when
            // none does.
            return dao.queryForMatching(new ConfigEntity(name)).stream().findAny();
        } catch (SQLException e) {
            throw new OdfException(String.format("Unable to build or execute a query for configuration item named '%s'", name), e);
        }
    }
}
