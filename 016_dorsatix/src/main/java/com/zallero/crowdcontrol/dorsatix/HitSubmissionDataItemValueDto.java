/*
 * The value is untyped. BotTaskLauncher stores the text after the first equals sign of each
 * argument.
 */
package com.zallero.crowdcontrol.dorsatix;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * One data column of a task item.
 */
@Data
@NoArgsConstructor
@AllArgsConstructor
public class HitSubmissionDataItemValueDto {
    private String name;
    private Object value;
}
