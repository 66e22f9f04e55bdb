/*
 * Four training states, which Jackson writes and reads by their constant names.
 */
package com.dorsadex.spa.automl.client.dto.trainings;

/**
 * State of a model training run on the AutoML service.
 */
public enum ModelTrainingStatus {
    QUEUED,
    RUNNING,
    COMPLETED,
    FAILED
}
