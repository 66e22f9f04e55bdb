package com.zallero.crowdcontrol.dorsatix;

import lombok.Data;

/**
 * The task item a bot runs: the run it belongs to and the campaign (bot task) it executes.
 */
@Data
public class DorsaTixTaskItem {
    private RunDto run;
    private CampaignDto campaignDto;
}
