/*
 * Contract for runners that turn one task into one SingleResult, plus helpers that build that
 * result as an ordered column map. The map holds the transaction id and status first, then the
 * TaskOutput columns, and the output's variables to remove are carried along. The two builders
 * differ only in where the id and status come from.
 */
package com.dorsadex.odf2.core.task;

import com.dorsadex.odf2.core.dorsatix.TaskInput;
import com.dorsadex.odf2.core.dorsatix.TaskOutput;
import com.dorsadex.odf2.core.dorsatix.TaskVariable;
import com.dorsadex.odf2.core.orm.model.Transaction;
import com.dorsadex.odf2.core.task.result.SingleResult;

import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;

public interface OdfSingleResultTaskRunner<T extends OdfTask> extends OdfTaskRunner<T> {
  @Override
  SingleResult run(T task);

  /**
   * The transaction id and status come from the input unchanged, then the task's own columns follow.
   */
  static SingleResult singleUnchangedTransaction(TaskInput taskInput, TaskOutput taskOutput) {
    // LinkedHashMap keeps insertion order, so the transaction columns come before the task's own.
    // A variable missing from the input is simply left out.
    Map<String, String> columns = new LinkedHashMap<>();
    taskInput.getVariable(TaskVariable.TRANSACTION_ID)
        .ifPresent(id -> columns.put(TaskVariable.TRANSACTION_ID.toString(), id));
    taskInput.getVariable(TaskVariable.TRANSACTION_STATUS)
        .ifPresent(status -> columns.put(TaskVariable.TRANSACTION_STATUS.toString(), status));
    return withTaskOutput(columns, taskOutput);
  }

  /**
   * The given transaction's id and status, then the task's own columns.
   */
  static SingleResult singleTransaction(Transaction transaction, TaskInput taskInput, TaskOutput taskOutput) {
    Map<String, String> columns = new LinkedHashMap<>();
    columns.put(TaskVariable.TRANSACTION_ID.toString(), transaction.getUuid().toString());
    columns.put(TaskVariable.TRANSACTION_STATUS.toString(), transaction.getStatus());
    return withTaskOutput(columns, taskOutput);
  }

  private static SingleResult withTaskOutput(Map<String, String> columns, TaskOutput taskOutput) {
    // putAll runs last, so a task column with the same name as the id or status column overwrites
    // it.
    columns.putAll(taskOutput.getColumns());
    // The variables are copied into a new HashSet, so the result does not share the output's
    // collection.
    return new SingleResult(columns, new HashSet<>(taskOutput.getVariablesToRemove()));
  }
}
