package com.dorsadex.spoke.ctclient.model;

import java.time.OffsetDateTime;

import lombok.AccessLevel;
import lombok.Data;
import lombok.Getter;

/**
 * Stand-in: a business-process instance. Status, error flag and dates come with the BP_DETAILS
 * expansion only.
 */
@Data
public class BPInstanceDTO {

    private String definitionUUID;
    private BusinessProcessStatusEnum businessProcessStatus;
    @Getter(AccessLevel.NONE)
    private Boolean errors;
    private OffsetDateTime startDate;
    private OffsetDateTime endDate;

    public Boolean isErrors() {
        return errors;
    }

    public enum BusinessProcessStatusEnum {
        RUNNING, COMPLETED, STOPPED
    }
}
