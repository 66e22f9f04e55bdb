/*
 * Lombok bean grouping what one task item needs. BotTaskLauncher leaves proxySettings null and
 * sets configuration only when an id is given.
 */
package com.zallero.crowdcontrol.dorsatix;

import lombok.Data;

/**
 * The task item a bot runs: the run it belongs to, the campaign (bot task) it executes, the
 * submission it answers, the proxy the bot goes through and the configuration instance it runs with.
 */
@Data
public class DorsaTixTaskItem {
    private RunDto run;
    private CampaignDto campaignDto;
    private HitSubmissionDto submission;
    private ProxySettingsDto proxySettings;
    private ConfigurationDto configuration;
}
