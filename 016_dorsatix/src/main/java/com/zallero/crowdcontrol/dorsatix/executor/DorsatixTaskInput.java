/*
 * Bundles the inputs of one task item in a Lombok @Data bean, which gives getters, setters,
 * equals, hashCode and toString over all fields.
 */
package com.zallero.crowdcontrol.dorsatix.executor;

import com.dorsadex.dorsatix.executor.TaskContextConfigurationParameters;
import com.dorsadex.utils.security.DatabaseProperties;
import com.zallero.crowdcontrol.dorsatix.AwsHitAssignmentDto;
import com.zallero.crowdcontrol.dorsatix.CampaignDto;
import com.zallero.crowdcontrol.dorsatix.DorsaTixTaskItem;
import com.zallero.crowdcontrol.dorsatix.HitSubmissionDataItemDto;
import com.zallero.crowdcontrol.dorsatix.PreviousData;
import com.zallero.crowdcontrol.dorsatix.RunDto;
import com.zallero.crowdcontrol.dorsatix.classpath.RuntimeDependencies;

import java.util.LinkedHashMap;
import java.util.Map;

import lombok.Data;

/**
 * Everything the host hands a bot for one task item.
 */
@Data
public class DorsatixTaskInput {
    private DorsaTixTaskItem dorsaTixTaskItem;
    private CampaignDto campaign;
    private RunDto run;
    private HitSubmissionDataItemDto hitSubmissionDataItem;
    private PreviousData previousData;
    private AwsHitAssignmentDto assignment;
    /**
     * Starts as RuntimeDependencies.empty() rather than null, so readers can use it without a null
     * check unless a caller explicitly sets null.
     */
    private RuntimeDependencies runtimeDependencies = RuntimeDependencies.empty();
    /**
     * Has no default. DorsaTixUtil.createBaseConnectionProperties(DorsatixTaskInput) dereferences
     * it without a check, so it must be set before that call or a NullPointerException follows.
     */
    private TaskContextConfigurationParameters configurationParameters;
    private DatabaseProperties dataStoreProperties;
    private Object includedConfigs;
    private String author;
    /**
     * Further variables of the host for the run's context, such as the digital worker's "dwInfo".
     */
    private Map<String, Object> contextVariables = new LinkedHashMap<>();
}
