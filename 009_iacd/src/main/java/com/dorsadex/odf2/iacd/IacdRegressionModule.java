/*
 * Supplies the two repositories of this module to the Feather injector, each as a singleton built
 * from the shared ConnectionSource. Each provider first passes its entity class to
 * DatabaseModule.createMissingTables and only then builds the repository, so the table step runs
 * once per injector, on the first request for that repository.
 */
package com.dorsadex.odf2.iacd;

import com.j256.ormlite.support.ConnectionSource;
import com.dorsadex.odf2.core.cdi.OdfModule;
import com.dorsadex.odf2.core.cdi.Requires;
import com.dorsadex.odf2.core.orm.DatabaseModule;
import com.dorsadex.odf2.iacd.model.Picture;
import com.dorsadex.odf2.iacd.model.Text;
import com.dorsadex.odf2.iacd.repository.PictureRepository;
import com.dorsadex.odf2.iacd.repository.TextRepository;
import com.dorsadex.odf2.transaction.TransactionModule;
import com.dorsadex.odf2.transaction.repository.TransactionRepository;

import java.sql.SQLException;
import java.util.Collections;

import javax.inject.Singleton;

import org.codejargon.feather.Provides;

@Requires(TransactionModule.class)
public class IacdRegressionModule implements OdfModule {
    @Provides
    @Singleton
    public PictureRepository pictureRepository(ConnectionSource connectionSource,
                                               TransactionRepository transactionRepository) throws SQLException {
        // Runs before the constructor below, so the picture table step is done before the
        // repository exists; an SQLException from either propagates out of the provider.
        DatabaseModule.createMissingTables(connectionSource, Collections.singletonList(Picture.class));
        return new PictureRepository(connectionSource, transactionRepository);
    }

    @Provides
    @Singleton
    public TextRepository textRepository(ConnectionSource connectionSource) throws SQLException {
        DatabaseModule.createMissingTables(connectionSource, Collections.singletonList(Text.class));
        return new TextRepository(connectionSource);
    }
}
