package com.zallero.crowdcontrol.dorsatix;

import lombok.Data;

/**
 * One run of a business-process step; the root run is the run of the whole business process.
 */
@Data
public class RunDto {
    private String uuid;
    private String rootRunUuid;
}
