/*
 * Reads named settings from the config table through ConfigRepository, with optional and required
 * lookups. The overloads that take OdfConfigurationItem only pass on its property name, so all
 * four methods share one query path.
 */
package com.dorsadex.odf2.core.settings;

import com.dorsadex.odf2.core.OdfException;
import com.dorsadex.odf2.core.orm.model.internal.ConfigEntity;
import com.dorsadex.odf2.core.orm.repository.ConfigRepository;

import java.util.Optional;

public class Configuration {
    private final ConfigRepository configRepository;

    public Configuration(ConfigRepository configRepository) {
        this.configRepository = configRepository;
    }

    public Optional<String> getProperty(String name) {
        // No row gives an empty Optional. A row whose value is null also gives empty, because
        // Optional.map turns a null result into empty.
        return configRepository.findByName(name).map(ConfigEntity::getValue);
    }

    public String getRequiredProperty(String name) {
        // Required lookups throw OdfException naming the missing property.
        return getProperty(name).orElseThrow(
                () -> new OdfException(String.format("Configuration does not contain property '%s'", name))
        );
    }

    public Optional<String> getProperty(OdfConfigurationItem item) {
        return getProperty(item.getPropertyName());
    }

    public String getRequiredProperty(OdfConfigurationItem item) {
        return getRequiredProperty(item.getPropertyName());
    }
}
