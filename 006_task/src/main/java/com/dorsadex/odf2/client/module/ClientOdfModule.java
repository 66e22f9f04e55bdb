/*
 * Feather module that supplies one EmailRepository per injector, backed by the run's
 * ConnectionSource.
 */
package com.dorsadex.odf2.client.module;

import com.dorsadex.odf2.client.model.Email;
import com.dorsadex.odf2.client.repository.EmailRepository;
import com.dorsadex.odf2.core.cdi.OdfModule;
import com.dorsadex.odf2.core.orm.DatabaseModule;
import com.j256.ormlite.support.ConnectionSource;

import java.sql.SQLException;
import java.util.Collections;

import javax.inject.Singleton;

import org.codejargon.feather.Provides;

/**
 * The client's entities in the datastore of the run; their missing tables are created.
 */
public class ClientOdfModule implements OdfModule {

    @Provides
    @Singleton
    public EmailRepository emailRepository(ConnectionSource connectionSource) throws SQLException {
        // Runs before the repository is built, so the email table exists by the first injection;
        // since the provider is a singleton, this check runs once per injector.
        DatabaseModule.createMissingTables(connectionSource, Collections.singletonList(Email.class));
        return new EmailRepository(connectionSource);
    }
}
