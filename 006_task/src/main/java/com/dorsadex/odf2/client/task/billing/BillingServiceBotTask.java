/*
 * Reads the required billing_json_info variable from the task input and passes it to the billing
 * service. It returns the input row extended with a billing_service_result column, which holds the
 * service's boolean as "true" or "false".
 */
package com.dorsadex.odf2.client.task.billing;

import com.dorsadex.odf2.compiler.BotTask;
import com.dorsadex.odf2.core.task.AdHocTask;
import com.dorsadex.odf2.core.task.TaskInput;
import com.dorsadex.odf2.core.task.output.TaskRunnerOutput;
import com.dorsadex.odf2.service.billing.BillingService;

import javax.inject.Inject;

@BotTask
public class BillingServiceBotTask implements AdHocTask {
    private final BillingService billingService;

    @Inject
    public BillingServiceBotTask(BillingService billingService) {
        this.billingService = billingService;
    }

    @Override
    public TaskRunnerOutput run(TaskInput input) {
        String billingJsonInfo = input.getRequiredVariable("billing_json_info");
        // The service's outcome is recorded rather than checked, so a false result does not stop
        // the task.
        boolean billingServiceResult = billingService.sendInfo(billingJsonInfo);
        return input.asResult()
                .withColumn("billing_service_result", String.valueOf(billingServiceResult));
    }
}
