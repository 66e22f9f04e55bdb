/*
 * Holds a use case's code, name, version, model version, error-handling flag and optional
 * datastore patterns, none of which change after construction. The "ForDb" getters return
 * database-safe forms of code and versions. The public constructor always leaves both datastore
 * patterns null, so only Builder can set them.
 */
package com.dorsadex.odf2.core.settings;

public class UseCaseSettings {
    private final String code;
    private final String name;
    private final String version;
    private final String modelVersion;
    private final boolean errorHandlingEnabled;
    private final String versionedDatastorePattern;
    private final String nonVersionedDatastorePattern;

    public UseCaseSettings(String code, String name, String version, String modelVersion, boolean errorHandlingEnabled) {
        // This path fixes both datastore patterns to null.
        this(code, name, version, modelVersion, errorHandlingEnabled, null, null);
    }

    private UseCaseSettings(String code, String name, String version, String modelVersion, boolean errorHandlingEnabled,
                            String versionedDatastorePattern, String nonVersionedDatastorePattern) {
        this.code = code;
        this.name = name;
        this.version = version;
        this.modelVersion = modelVersion;
        this.errorHandlingEnabled = errorHandlingEnabled;
        this.versionedDatastorePattern = versionedDatastorePattern;
        this.nonVersionedDatastorePattern = nonVersionedDatastorePattern;
    }

    public String getCode() {
        return code;
    }

    /**
     * Example: code "my-case" becomes "my_case". A null code throws NullPointerException in
     * sanitize.
     */
    public String getCodeForDb() {
        return sanitize(code);
    }

    public String getName() {
        return name;
    }

    public String getVersion() {
        return version;
    }

    /**
     * Example: version "1.2.0" becomes "1_2_0".
     */
    public String getVersionForDb() {
        return sanitize(version);
    }

    public String getModelVersion() {
        return modelVersion;
    }

    public String getModelVersionForDb() {
        return sanitize(modelVersion);
    }

    public boolean isErrorHandlingEnabled() {
        return errorHandlingEnabled;
    }

    /**
     * Null when the default pattern of {@link com.dorsadex.odf2.core.orm.model.DatastoreType} applies.
     */
    public String getVersionedDatastorePattern() {
        return versionedDatastorePattern;
    }

    /**
     * Also null unless set through Builder.
     */
    public String getNonVersionedDatastorePattern() {
        return nonVersionedDatastorePattern;
    }

    private String sanitize(String s) {
        // \w already includes digits, so every character outside ASCII letters, digits and
        // underscore becomes "_". For example, "use case 1.0" becomes "use_case_1_0", and
        // non-ASCII letters are replaced as well.
        return s.replaceAll("[^\\w\\d]", "_");
    }

    /**
     * Error handling is enabled. The model version is the version unless set apart.
     */
    public static class Builder {
        private String code;
        private String name;
        private String version;
        private String modelVersion;
        private String versionedDatastorePattern;
        private String nonVersionedDatastorePattern;

        public Builder code(String code) {
            this.code = code;
            return this;
        }

        public Builder name(String name) {
            this.name = name;
            return this;
        }

        /**
         * Sets only the version field. The model version copies it at build time unless
         * modelVersion is also called, and the order of the two calls does not matter.
         */
        public Builder versionAndModelVersion(String version) {
            this.version = version;
            return this;
        }

        public Builder modelVersion(String modelVersion) {
            this.modelVersion = modelVersion;
            return this;
        }

        public Builder versionedDatastorePattern(String pattern) {
            this.versionedDatastorePattern = pattern;
            return this;
        }

        public Builder nonVersionedDatastorePattern(String pattern) {
            this.nonVersionedDatastorePattern = pattern;
            return this;
        }

        public UseCaseSettings build() {
            // Example: versionAndModelVersion("2.1") alone builds version and model version both
            // "2.1", while adding modelVersion("3") makes the model version "3". Nothing is
            // validated, so fields that were never set stay null.
            return new UseCaseSettings(code, name, version, modelVersion != null ? modelVersion : version, true,
                    versionedDatastorePattern, nonVersionedDatastorePattern);
        }
    }
}
