package com.dorsadex.odf2.core.settings;

public class UseCaseSettings {
    private final String code;
    private final String name;
    private final String version;
    private final String modelVersion;
    private final boolean errorHandlingEnabled;

    public UseCaseSettings(String code, String name, String version, String modelVersion, boolean errorHandlingEnabled) {
        this.code = code;
        this.name = name;
        this.version = version;
        this.modelVersion = modelVersion;
        this.errorHandlingEnabled = errorHandlingEnabled;
    }

    public String getCode() {
        return code;
    }

    /**
     * The ForDb getters return the sanitized form of the value.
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
     * Every character except letters, digits and underscore becomes "_", so "1.0-beta" gives
     * "1_0_beta". Distinct inputs can collapse to one result: "a.b" and "a-b" both give "a_b". A
     * null value throws.
     */
    private String sanitize(String s) {
        return s.replaceAll("[^\\w\\d]", "_");
    }
}
