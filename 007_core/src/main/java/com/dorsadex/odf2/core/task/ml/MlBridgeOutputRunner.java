/*
 * Handles what comes back from the ML engine. For a supported in-progress transaction it reads the
 * entity uuid from the task input and loads that entity through the task's repository. It then
 * hands the model result or error, with process time and correlation id, to the task. The work
 * runs inside doWithCurrentTransaction, which yields the single result.
 */
package com.dorsadex.odf2.core.task.ml;

import com.dorsadex.odf2.core.OdfException;
import com.dorsadex.odf2.core.orm.model.BusinessEntity;
import com.dorsadex.odf2.core.orm.model.TransactionStatus;
import com.dorsadex.odf2.core.orm.repository.TransactionalEntityRepository;
import com.dorsadex.odf2.core.task.OdfSingleResultTaskRunner;
import com.dorsadex.odf2.core.task.result.SingleResult;
import com.dorsadex.odf2.core.transaction.CurrentTransaction;
import com.dorsadex.odf2.core.transaction.TransactionOperation;
import com.dorsadex.odf2.core.dorsatix.TaskInput;

import java.util.UUID;
import java.util.function.Predicate;

import javax.inject.Inject;

public class MlBridgeOutputRunner implements OdfSingleResultTaskRunner<MlBridgeOutputTask<?>> {

  public static final Predicate<CurrentTransaction> SUPPORTED_STATUS =
      TransactionStatus.anyAppliesTo(TransactionStatus.INTAKE_IN_PROGRESS, TransactionStatus.PROCESSING_IN_PROGRESS,
          TransactionStatus.SUBMISSION_IN_PROGRESS);

  private final CurrentTransaction currentTransaction;
  private final TransactionOperation transactionOperation;
  private final TaskInput taskInput;

  @Inject
  public MlBridgeOutputRunner(
      CurrentTransaction currentTransaction,
      TransactionOperation transactionOperation,
      TaskInput taskInput
  ) {
    this.currentTransaction = currentTransaction;
    this.transactionOperation = transactionOperation;
    this.taskInput = taskInput;
  }

  @Override
  public SingleResult run(MlBridgeOutputTask<?> task) {
    return runParametrized(task);
  }

  private <T extends BusinessEntity> SingleResult runParametrized(MlBridgeOutputTask<T> task) {
    if (!SUPPORTED_STATUS.test(currentTransaction)) {
      return transactionOperation.unchangedTransactionOutput();
    }

    return transactionOperation.doWithCurrentTransaction(() -> {
      TransactionalEntityRepository<T> businessEntityRepository = task.getBusinessEntityRepository();

      // UUID.fromString throws IllegalArgumentException on a malformed id; an unknown uuid raises
      // an OdfException that points at the task's repository choice.
      String entityId = taskInput.getRequiredVariable("_sys_entity_id");
      T entity = businessEntityRepository.findById(UUID.fromString(entityId))
          .orElseThrow(() -> new OdfException(String.format("The object with uuid \"%s\" could not be found in the repository. "
                  + "Please check the repository you selected in the getBusinessEntityRepository method.",
              entityId)));

      // Missing variables default to empty strings, so the task's handlers never receive null for
      // these four values.
      String modelError = taskInput.getVariable("model_error").orElse("");
      String modelResult = taskInput.getVariable("model_result").orElse("");
      String processTime = taskInput.getVariable("_sys_automl_process_time").orElse("");
      String correlationId = taskInput.getVariable("_sys_automl_correlation_id").orElse("");

      // Error takes precedence: any non-empty model_error calls processModelError even if
      // model_result is also set; with neither present, processModelResult runs with an empty
      // result.
      if (!modelError.isEmpty()) {
        task.processModelError(modelError, processTime, correlationId, entity);
      } else {
        task.processModelResult(modelResult, processTime, correlationId, entity);
      }
    });
  }
}
