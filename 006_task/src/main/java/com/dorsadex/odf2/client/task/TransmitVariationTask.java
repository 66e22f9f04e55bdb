/*
 * Copies the input row to a result and adds two columns that both hold a variation id. One comes
 * from the injected Variation and the other from the variation id held by the current transaction,
 * so the two sources can be compared side by side.
 */
package com.dorsadex.odf2.client.task;

import com.dorsadex.odf2.compiler.BotTask;
import com.dorsadex.odf2.core.task.AdHocTask;
import com.dorsadex.odf2.core.task.TaskInput;
import com.dorsadex.odf2.core.task.output.TaskRunnerOutput;
import com.dorsadex.odf2.core.dorsatix.Variation;
import com.dorsadex.odf2.transaction.CurrentTransaction;

import javax.inject.Inject;

@BotTask
public class TransmitVariationTask implements AdHocTask {

  private final CurrentTransaction currentTransaction;
  private final Variation variation;

  @Inject
  public TransmitVariationTask(CurrentTransaction currentTransaction, Variation variation) {
    this.currentTransaction = currentTransaction;
    this.variation = variation;
  }

  @Override
  public TaskRunnerOutput run(TaskInput input) {
    // The transaction is fetched through currentTransaction.get() each time run executes, not when
    // the task is constructed.
    return input
        .asResult()
        .withColumn("variation_from_object", String.valueOf(variation.getId()))
        .withColumn("variation_from_transaction", String.valueOf(currentTransaction.get().getVariationId()));
  }
}
