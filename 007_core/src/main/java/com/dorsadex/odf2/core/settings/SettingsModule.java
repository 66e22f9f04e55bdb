/*
 * Feather module that provides one shared Configuration built on the injected ConfigRepository. It
 * declares DatabaseModule as a requirement through @Requires.
 */
package com.dorsadex.odf2.core.settings;

import com.dorsadex.odf2.core.cdi.OdfModule;
import com.dorsadex.odf2.core.cdi.Requires;
import com.dorsadex.odf2.core.orm.DatabaseModule;
import com.dorsadex.odf2.core.orm.repository.ConfigRepository;

import javax.inject.Singleton;

import org.codejargon.feather.Provides;

@Requires(DatabaseModule.class)
public class SettingsModule implements OdfModule {

    @Provides
    @Singleton
    public Configuration configuration(ConfigRepository configRepository) {
        return new Configuration(configRepository);
    }
}
