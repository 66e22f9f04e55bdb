/*
 * Four plain strings with Lombok getters, setters, equals, hashCode and toString; nothing here
 * checks that any of them is set.
 */
package com.zallero.crowdcontrol.dorsatix.plugin.task;

import lombok.Data;

/**
 * Request body of a new Control Tower task: the campaign to run and its data.
 */
@Data
public class CreateTaskDTO {
    private String campaignUuid;
    private String mainData;
    private String goldData;
    private String author;
}
