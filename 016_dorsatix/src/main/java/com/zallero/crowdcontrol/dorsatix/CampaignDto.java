package com.zallero.crowdcontrol.dorsatix;

import lombok.Data;

/**
 * A campaign, the bot task of a business-process step.
 */
@Data
public class CampaignDto {
    private String title;
}
