/*
 * Maps an import status JSON reply to an object. Jackson builds it through Builder, calling the
 * method named like each JSON key (no "with" prefix) and then build(). The private constructor
 * copies the five collected values. Code can build one the same way through newBuilder().
 */
package com.dorsadex.spa.automl.client.dto.upload;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.fasterxml.jackson.databind.annotation.JsonPOJOBuilder;

import java.util.HashSet;
import java.util.Set;

@JsonDeserialize(builder = ImportStatusResponse.Builder.class)
public class ImportStatusResponse {
    @JsonProperty("importId")
    private String importId;
    @JsonProperty("error")
    private String error;
    @JsonProperty("status")
    private String status;
    @JsonProperty("artifacts")
    private Set<String> artifacts;
    @JsonProperty("models")
    private Set<String> models;

    private ImportStatusResponse(Builder builder) {
        importId = builder.importId;
        error = builder.error;
        status = builder.status;
        artifacts = builder.artifacts;
        models = builder.models;
    }

    public static Builder newBuilder() {
        return new Builder();
    }


    public String getImportId() {
        return importId;
    }

    public String getError() {
        return error;
    }

    public String getStatus() {
        return status;
    }

    /**
     * Returns the stored set itself, which is empty by default but can be null if null was passed
     * to the builder.
     */
    public Set<String> getArtifacts() {
        return artifacts;
    }

    public Set<String> getModels() {
        return models;
    }


    @JsonPOJOBuilder(withPrefix = "")
    public static final class Builder {
        private String importId;
        private String error;
        private String status;
        /**
         * Both sets start empty, so a reply without "artifacts" or "models" gives an empty set
         * rather than null. An explicit JSON null still replaces it with null. Building twice from
         * one builder makes both objects share these set instances.
         */
        private Set<String> artifacts = new HashSet<>();
        private Set<String> models = new HashSet<>();

        public Builder importId(String val) {
            importId = val;
            return this;
        }

        public Builder error(String val) {
            error = val;
            return this;
        }

        public Builder status(String val) {
            status = val;
            return this;
        }

        public Builder artifacts(Set<String> val) {
            artifacts = val;
            return this;
        }

        public Builder models(Set<String> val) {
            models = val;
            return this;
        }

        public ImportStatusResponse build() {
            return new ImportStatusResponse(this);
        }
    }
}
