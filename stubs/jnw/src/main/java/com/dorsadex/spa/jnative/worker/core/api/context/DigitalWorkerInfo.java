package com.dorsadex.spa.jnative.worker.core.api.context;

import lombok.Data;

/**
 * Stand-in: the worker core's description of the digital worker a task runs for, its use case and
 * the names of its datastores.
 */
@Data
public class DigitalWorkerInfo {
    private String useCaseCode;
    private String useCaseVersion;
    private String dataModelVersion;
    private String versionedDataStoreNamePattern;
    private String nonVersionedDataStoreNamePattern;
}
