/*
 * Each constant pairs a default name pattern with a getter that reads an override from
 * UseCaseSettings. resolveName uses the override when it is not null, otherwise the default, and
 * then fills the placeholders in a fixed order.
 */
package com.dorsadex.odf2.core.orm.model;

import com.dorsadex.odf2.core.settings.UseCaseSettings;

import java.util.Optional;
import java.util.function.Function;
import java.util.function.Supplier;

/**
 * Turns an entity's table name into the name of its datastore. A pattern may hold {code},
 * {version}, {modelVersion} and {name} (the table name); without a pattern in the settings the
 * default one is used.
 */
public enum DatastoreType {
    /**
     * One datastore per use-case version, e.g. "transaction" of use case "INV" 1.2 gives
     * "INV_transaction_v_1_2".
     */
    VERSIONED("{code}_{name}_v_{version}", UseCaseSettings::getVersionedDatastorePattern),
    /**
     * One datastore for all versions of the use case.
     */
    NON_VERSIONED("{code}_{name}", UseCaseSettings::getNonVersionedDatastorePattern);

    private final String defaultPattern;
    private final Function<UseCaseSettings, String> pattern;

    DatastoreType(String defaultPattern, Function<UseCaseSettings, String> pattern) {
        this.defaultPattern = defaultPattern;
        this.pattern = pattern;
    }

    public String resolveName(UseCaseSettings useCaseSettings, String tableName) {
        // Only a null override falls back to the default pattern.
        String name = Optional.ofNullable(pattern.apply(useCaseSettings)).orElse(defaultPattern);
        name = fill(name, "{code}", useCaseSettings::getCodeForDb);
        name = fill(name, "{version}", useCaseSettings::getVersionForDb);
        name = fill(name, "{modelVersion}", useCaseSettings::getModelVersionForDb);
        // {name} is filled last, so a table name that itself contains {code} is not expanded.
        return fill(name, "{name}", () -> tableName);
    }

    private static String fill(String pattern, String placeholder, Supplier<String> value) {
        // A setting is read only when its placeholder is present; for example, the NON_VERSIONED
        // default never calls getVersionForDb. If a value that is read is null, replace throws a
        // NullPointerException.
        return pattern.contains(placeholder) ? pattern.replace(placeholder, value.get()) : pattern;
    }
}
