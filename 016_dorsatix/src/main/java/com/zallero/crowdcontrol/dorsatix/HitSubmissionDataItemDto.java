/*
 * The list starts empty and mutable, so callers add columns through the getter, as BotTaskLauncher
 * does.
 */
package com.zallero.crowdcontrol.dorsatix;

import java.util.ArrayList;
import java.util.List;

import lombok.Data;

/**
 * The data columns of a task item, in their order.
 */
@Data
public class HitSubmissionDataItemDto {
    private List<HitSubmissionDataItemValueDto> itemValueList = new ArrayList<>();
}
