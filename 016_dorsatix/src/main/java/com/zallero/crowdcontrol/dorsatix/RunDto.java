/*
 * Lombok bean describing a run. BotTaskLauncher fills its uuid, root run uuid and campaign name.
 */
package com.zallero.crowdcontrol.dorsatix;

import com.google.common.collect.Maps;
import com.zallero.crowdcontrol.dorsatix.plugin.datastore.dto.AutomationInfoDto;

import java.util.HashMap;
import java.util.Map;

import lombok.Data;

/**
 * One run of a business-process step; the root run is the run of the whole business process.
 */
@Data
public class RunDto {
    private String uuid;
    private String rootRunUuid;
    private String campaignName;
    private AutomationInfoDto automationInfo;
    /**
     * Boxed, so it can still be set to null even though it starts as false.
     */
    private Boolean snapshotRoot = false;
    /**
     * Per campaign uuid, the names under which the campaign's scripts get the data columns.
     */
    private Map<String, Map<String, String>> campaignMappings = new HashMap<>();

    /**
     * The mapping of the given campaign under its uuid; empty when the run maps none of its columns.
     */
    public Map<String, Map<String, String>> getCampaignMapping(String campaignUuid) {
        // Returns a live filtered view, not a copy. It has one entry when campaignMappings holds
        // the uuid and is empty otherwise, and later changes to campaignMappings show through it.
        return Maps.filterKeys(campaignMappings, campaignUuid::equals);
    }
}
