/*
 * Checks how a BotTaskRun named "runners" runs each kind of task and what it records on the
 * transactions it runs on. Each test builds a fresh run through bot(), binds a transaction with
 * on(...) and runs one of the nested task classes by class. It then compares the returned columns
 * with what the transaction and error repositories hold. Assertions that read a status written by
 * another run rely on every "runners" run seeing the same stored transactions.
 */
package com.dorsadex.odf2.core;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.dorsadex.odf2.core.task.AdHocTask;
import com.dorsadex.odf2.core.task.TaskInput;
import com.dorsadex.odf2.core.task.output.TaskRunnerOutput;
import com.dorsadex.odf2.core.task.result.SingleResult;
import com.dorsadex.odf2.multiprocess.repository.ErrorRepository;
import com.dorsadex.odf2.multiprocess.task.intake.InputEntityProcessorTask;
import com.dorsadex.odf2.transaction.CurrentTransaction;
import com.dorsadex.odf2.transaction.TransactionResult;
import com.dorsadex.odf2.transaction.model.Transaction;
import com.dorsadex.odf2.transaction.repository.TransactionRepository;
import com.dorsadex.odf2.transaction.task.AdHocMonitorTask;
import com.dorsadex.odf2.transaction.task.transactional.TransactionalTask;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.stream.Collectors;

import javax.inject.Inject;

import org.junit.jupiter.api.Test;

class RunnersTest {

    /**
     * Static because the runner creates EntitiesTask from its class, so the test holds no instance
     * to ask; it is shared by all tests of the class and is cleared before it is read.
     */
    private static final List<String> CALLS = new ArrayList<>();

    private final TransactionRepository transactions = bot().instance(TransactionRepository.class);

    /**
     * Declared only so it can throw Exception: the field initializer calls bot(), and Java
     * requires every constructor to declare the checked exceptions of instance initializers.
     */
    RunnersTest() throws Exception {
    }

    @Test
    void failureIsRecordedOnTheTransactionOfTheInput() throws Exception {
        Transaction transaction = transactions.startNewTransaction("NEW");
        String id = transaction.getUuid().toString();

        // A task that throws while running on a transaction is not rethrown; the run returns the
        // transaction's system columns instead.
        Map<String, String> columns = bot().on(transaction).run(FailingTask.class);

        // Exactly two columns come back, the id as a string and the error status, with no column
        // from the task.
        assertEquals(Map.of("_sys_transaction_id", id, "_sys_transaction_status", "HAS_ERROR"), columns);
        assertEquals("HAS_ERROR", transactions.getRequiredTransactionById(transaction.getUuid()).getStatus());
        // The stored message is the exception's toString: the class name followed by its message.
        assertEquals("java.lang.IllegalStateException: broken", bot().instance(ErrorRepository.class)
                .findByTransactionId(transaction.getUuid()).get(0).getMessage());
        // With no transaction bound, the same failure reaches the caller with its original
        // exception type.
        assertThrows(IllegalStateException.class, () -> bot().run(FailingTask.class));
    }

    @Test
    void inputEntitiesOfTheCurrentTransactionAreFoundProcessedAndSaved() throws Exception {
        Transaction transaction = transactions.startNewTransaction("NEW");
        // Cleared here because CALLS is static and would otherwise still hold entries from an
        // earlier run.
        CALLS.clear();

        Map<String, String> columns = bot().on(transaction).run(EntitiesTask.class);

        // The three steps run in this order, find gets the UUID of the bound transaction, and
        // process and save both receive the collection that find returned.
        assertEquals(List.of("find " + transaction.getUuid(), "process [a, b]", "save [a, b]"), CALLS);
        assertEquals(transaction.getUuid().toString(), columns.get("_sys_transaction_id"));
    }

    @Test
    void monitorGivesOneRowPerTransaction() throws Exception {
        // output(...) returns the whole runner output rather than one row's columns, so a task
        // that yields several rows can be checked row by row.
        List<SingleResult> results = bot().output(MonitorTask.class).getResults();

        // Two rows because queryTransactions starts two transactions; each row carries its own
        // transaction's id and status.
        assertEquals(2, results.size());
        for (SingleResult result : results) {
            UUID id = UUID.fromString(result.getColumns().get("_sys_transaction_id"));
            assertEquals("started", transactions.getRequiredTransactionById(id).getStatus());
            assertEquals("started", result.getColumns().get("_sys_transaction_status"));
        }
    }

    @Test
    void transactionalTaskSavesTheTransactionItShouldRunOn() throws Exception {
        Transaction transaction = transactions.startNewTransaction("started");

        // The first run sees status "started", so shouldRun passes; the status change made in run
        // is saved, and the task's column joins the system columns.
        Map<String, String> columns = bot().on(transaction).run(ContinueTask.class);
        assertEquals("continued", columns.get("_sys_transaction_status"));
        assertEquals("yes", columns.get("continued"));
        assertEquals("continued", transactions.getRequiredTransactionById(transaction.getUuid()).getStatus());

        // A repeat run on the same Transaction object adds no "continued" column and reports
        // "started" as the status.
        columns = bot().on(transaction).run(ContinueTask.class);
        assertEquals(Map.of("_sys_transaction_id", transaction.getUuid().toString(),
                "_sys_transaction_status", "started"), columns);
    }

    /**
     * A new run on every call; all runs of this class share only the name "runners".
     */
    private static BotTaskRun bot() throws Exception {
        return new BotTaskRun("runners");
    }

    public static class FailingTask implements AdHocTask {
        @Override
        public TaskRunnerOutput run(TaskInput taskInput) {
            // Fails on every run, to drive the error path of the runner.
            throw new IllegalStateException("broken");
        }
    }

    public static class EntitiesTask implements InputEntityProcessorTask<String> {
        @Override
        public Collection<String> findInputEntities(UUID transactionId) {
            // Records the transaction id the runner passes in, then hands back two fixed entities
            // for the later steps.
            CALLS.add("find " + transactionId);
            return List.of("a", "b");
        }

        @Override
        public void processInputEntities(Collection<String> inputEntities) {
            CALLS.add("process " + inputEntities);
        }

        @Override
        public void saveInputEntities(Collection<String> inputEntities) {
            CALLS.add("save " + inputEntities);
        }
    }

    public static class MonitorTask implements AdHocMonitorTask {
        private final TransactionRepository transactionRepository;

        @Inject
        public MonitorTask(TransactionRepository transactionRepository) {
            this.transactionRepository = transactionRepository;
        }

        @Override
        public Collection<Transaction> queryTransactions() {
            // Starts one new transaction with status "started" per list element, so every call
            // creates two more transactions.
            return List.of("started", "started").stream().map(transactionRepository::startNewTransaction)
                    .collect(Collectors.toList());
        }
    }

    public static class ContinueTask implements TransactionalTask {
        @Override
        public boolean shouldRun(CurrentTransaction currentTransaction) {
            // Checked by the runner before run; only a transaction still at "started" gets
            // processed.
            return currentTransaction.hasStatus("started");
        }

        @Override
        public void run(CurrentTransaction currentTransaction, TransactionResult result) {
            // The status is changed on the entity held by CurrentTransaction; the test shows the
            // runner then stores it.
            currentTransaction.get().setStatus("continued");
            result.withColumn("continued", "yes");
        }
    }
}
