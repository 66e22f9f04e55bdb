/*
 * Mutable bean with four string fields that Jackson fills through the setters. Any key absent from
 * the JSON leaves its field null, and nothing is validated.
 */
package com.dorsadex.spa.automl.client.dto.models;

/**
 * Meta information of a trained model, read by Jackson through ModelMetaInfoDeserializer.
 */
public class ModelMetaInfo {
    private String modelId;
    private String artifactCode;
    private String artifactVersion;
    private String modelType;

    public String getModelId() {
        return modelId;
    }

    public void setModelId(String modelId) {
        this.modelId = modelId;
    }

    public String getArtifactCode() {
        return artifactCode;
    }

    public void setArtifactCode(String artifactCode) {
        this.artifactCode = artifactCode;
    }

    public String getArtifactVersion() {
        return artifactVersion;
    }

    public void setArtifactVersion(String artifactVersion) {
        this.artifactVersion = artifactVersion;
    }

    public String getModelType() {
        return modelType;
    }

    public void setModelType(String modelType) {
        this.modelType = modelType;
    }
}
