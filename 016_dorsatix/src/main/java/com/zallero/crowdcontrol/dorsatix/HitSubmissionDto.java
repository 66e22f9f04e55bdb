/*
 * Lombok bean. BotTaskLauncher gives each launch a random UUID as the id.
 */
package com.zallero.crowdcontrol.dorsatix;

import lombok.Data;

/**
 * The submission a task item answers, by the id of its task (HIT).
 */
@Data
public class HitSubmissionDto {
    private String awsHitId;
}
