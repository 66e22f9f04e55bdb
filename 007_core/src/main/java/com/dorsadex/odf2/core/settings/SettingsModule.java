package com.dorsadex.odf2.core.settings;

import com.dorsadex.odf2.core.cdi.OdfModule;
import com.dorsadex.odf2.core.cdi.Requires;
import com.dorsadex.odf2.core.dorsatix.BindingReader;
import com.dorsadex.odf2.core.orm.DatabaseModule;
import com.dorsadex.odf2.core.orm.repository.ConfigRepository;

import java.util.Map;

import javax.inject.Singleton;

import org.codejargon.feather.Provides;

@Requires(DatabaseModule.class)
public class SettingsModule implements OdfModule {

    /**
     * Read from the binding's digital-worker map "dwInfo"; the use case code is also its name.
     */
    @Provides
    @Singleton
    public UseCaseSettings useCaseSettings(BindingReader bindingReader) {
        Map<String, String> dwInfo = bindingReader.getRequiredVariable("dwInfo", Map.class);
        return new UseCaseSettings.Builder()
                .code(dwInfo.get("useCaseCode"))
                .name(dwInfo.get("useCaseCode"))
                .versionAndModelVersion(dwInfo.get("useCaseVersion"))
                .modelVersion(dwInfo.get("dataModelVersion"))
                .versionedDatastorePattern(dwInfo.get("versionedDataStoreNamePattern"))
                .nonVersionedDatastorePattern(dwInfo.get("nonVersionedDataStoreNamePattern"))
                .build();
    }

    @Provides
    @Singleton
    public Configuration configuration(ConfigRepository configRepository) {
        return new Configuration(configRepository);
    }
}
