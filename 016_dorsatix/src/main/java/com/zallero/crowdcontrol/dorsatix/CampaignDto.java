/*
 * Lombok's @Data supplies accessors, equals, hashCode and toString. BotTaskLauncher fills only
 * uuid, title and machineConfig and leaves the rest null.
 */
package com.zallero.crowdcontrol.dorsatix;

import lombok.Data;

/**
 * A campaign, the bot task of a business-process step: its config (machine config) and where the
 * config's jars come from ("group:artifact:version" and the bundle's checksum).
 */
@Data
public class CampaignDto {
    private String uuid;
    private Long campaignId;
    private String title;
    private String machineConfig;
    private Object source;
    private String machineConfigGavc;
    private String botConfigBundleChecksum;
}
