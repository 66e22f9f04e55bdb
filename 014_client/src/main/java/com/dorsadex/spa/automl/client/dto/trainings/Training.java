/*
 * Holds one training record of the AutoML client, with no setters: values are set only through
 * TrainingBuilder, which extends the inherited Builder type and adds this class's ten fields.
 * Training.builder() hands out a fresh builder, and its setters collect values. Its fill() first
 * lets the base class fill its own fields, then copies each collected value onto the instance made
 * by instance(). equals, hashCode and toString cover only the ten fields declared here, not those
 * of the base response.
 */
package com.dorsadex.spa.automl.client.dto.trainings;

import com.dorsadex.spa.automl.client.dto.BaseAutoMlErrorAwareResponse;

import java.util.Date;
import java.util.Map;
import java.util.Objects;

public class Training extends BaseAutoMlErrorAwareResponse {
    private String id;

    private String artifactId;
    private String artifactCode;
    private String artifactVersion;
    private Date startTime;
    private Date finishTime;
    private String artifactModelType;
    private String artifactSdkVersion;

    /**
     * parameters and trainingStatus stay null unless the builder sets them, so their getters can
     * return null rather than an empty map.
     */
    private Map<String, String> parameters = null;
    private ModelTrainingStatus trainingStatus = null;

    /**
     * Private, so instances come only from TrainingBuilder.instance().
     */
    private Training() {
    }

    public static TrainingBuilder builder() {
        return new TrainingBuilder();
    }

    public String getArtifactCode() {
        return artifactCode;
    }

    public String getArtifactVersion() {
        return artifactVersion;
    }

    public Date getStartTime() {
        return startTime;
    }

    public Date getFinishTime() {
        return finishTime;
    }

    public String getArtifactModelType() {
        return artifactModelType;
    }

    public String getArtifactSdkVersion() {
        return artifactSdkVersion;
    }

    public String getId() {
        return id;
    }

    public String getArtifactId() {
        return artifactId;
    }

    /**
     * Returns the same map that was given to the builder, not a copy, so changes made through
     * either reference show here and also change equals and hashCode.
     */
    public Map<String, String> getParameters() {
        return parameters;
    }

    public ModelTrainingStatus getTrainingStatus() {
        return trainingStatus;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // Compares with getClass rather than instanceof, so a subclass instance never equals a
        // plain Training. Inherited fields are not compared, so two responses that differ only
        // there are still equal.
        if (o == null || getClass() != o.getClass()) return false;
        Training training = (Training) o;
        return Objects.equals(id, training.id) &&
                Objects.equals(artifactId, training.artifactId) &&
                Objects.equals(parameters, training.parameters) &&
                Objects.equals(trainingStatus, training.trainingStatus) &&
                Objects.equals(artifactCode, training.artifactCode) &&
                Objects.equals(artifactVersion, training.artifactVersion) &&
                Objects.equals(startTime, training.startTime) &&
                Objects.equals(finishTime, training.finishTime) &&
                Objects.equals(artifactModelType, training.artifactModelType) &&
                Objects.equals(artifactSdkVersion, training.artifactSdkVersion);
    }

    @Override
    public int hashCode() {
        return Objects.hash(id, artifactId, parameters, trainingStatus,
                artifactCode, artifactVersion, startTime, finishTime, artifactModelType, artifactSdkVersion);
    }

    @Override
    public String toString() {
        // Uses Guava's toStringHelper, where the artifact fields print without their prefix:
        // artifactCode appears as code= and artifactModelType as modelType=.
        return com.google.common.base.Objects.toStringHelper(this)
                .add("id", id)
                .add("artifactId", artifactId)
                .add("parameters", parameters)
                .add("trainingStatus", trainingStatus)
                .add("code", artifactCode)
                .add("version", artifactVersion)
                .add("startTime", startTime)
                .add("finishTime", finishTime)
                .add("modelType", artifactModelType)
                .add("sdkVersion", artifactSdkVersion)
                .toString();
    }

    /**
     * Mirrors Training's fields, and every setter returns this for chaining. If one builder fills
     * several instances, they share the same map and Date objects.
     */
    public static class TrainingBuilder extends Builder<Training> {
        private String id;

        private String artifactId;
        private String artifactCode;
        private String artifactVersion;
        private Date startTime;
        private Date finishTime;
        private String artifactModelType;
        private String artifactSdkVersion;
        private Map<String, String> parameters = null;
        private ModelTrainingStatus trainingStatus = null;

        /**
         * Private, so builders come only from Training.builder().
         */
        private TrainingBuilder() {
        }

        public TrainingBuilder id(String id) {
            this.id = id;
            return this;
        }

        public TrainingBuilder artifactId(String artifactId) {
            this.artifactId = artifactId;
            return this;
        }

        public TrainingBuilder artifactCode(String artifactCode) {
            this.artifactCode = artifactCode;
            return this;
        }

        public TrainingBuilder artifactVersion(String artifactVersion) {
            this.artifactVersion = artifactVersion;
            return this;
        }

        public TrainingBuilder startTime(Date startTime) {
            this.startTime = startTime;
            return this;
        }

        public TrainingBuilder finishTime(Date finishTime) {
            this.finishTime = finishTime;
            return this;
        }

        public TrainingBuilder artifactModelType(String artifactModelType) {
            this.artifactModelType = artifactModelType;
            return this;
        }

        public TrainingBuilder artifactSdkVersion(String artifactSdkVersion) {
            this.artifactSdkVersion = artifactSdkVersion;
            return this;
        }

        /**
         * Stores the reference as given; passing null leaves parameters null on the built
         * instance.
         */
        public TrainingBuilder parameters(Map<String, String> parameters) {
            this.parameters = parameters;
            return this;
        }

        public TrainingBuilder trainingStatus(ModelTrainingStatus trainingStatus) {
            this.trainingStatus = trainingStatus;
            return this;
        }

        @Override
        protected Training instance() {
            return new Training();
        }

        @Override
        protected void fill(Training instance) {
            // super.fill runs first so the inherited fields are set too; without it the base part
            // of the response stays unset.
            super.fill(instance);
            instance.id = id;
            instance.artifactId = artifactId;
            instance.artifactCode = artifactCode;
            instance.artifactVersion = artifactVersion;
            // The Date objects are assigned, not copied, so a caller that changes a Date after
            // building also changes this Training.
            instance.startTime = startTime;
            instance.finishTime = finishTime;
            instance.artifactModelType = artifactModelType;
            instance.artifactSdkVersion = artifactSdkVersion;
            instance.parameters = parameters;
            instance.trainingStatus = trainingStatus;
        }
    }
}
