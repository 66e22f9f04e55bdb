/*
 * Runs the client module's tasks end to end and checks the columns they return and what they leave
 * in the datastore. Most tests build a BotTaskRun named "tasks" with bot(), bind inputs with
 * with(name, value) and a transaction with on(...), then run a task by class and get one row of
 * columns back. The cache test adds a local ControlTowerServer that keeps the cached value between
 * runs. The DAO test uses runs named "dao" and a plain H2 database, and the JSON test launches the
 * generated configs through BotTaskLauncher instead.
 */
package com.dorsadex.odf2.client.task;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.dorsadex.odf2.client.model.Email;
import com.dorsadex.odf2.client.module.ClientOdfModule;
import com.dorsadex.odf2.client.repository.EmailRepository;
import com.dorsadex.odf2.client.task.billing.BillingServiceBotTask;
import com.dorsadex.odf2.client.task.cache.CachePluginTask;
import com.dorsadex.odf2.client.task.dao.DaoSupportTask;
import com.dorsadex.odf2.client.task.dao.FirstEntity;
import com.dorsadex.odf2.client.task.dao.SecondEntity;
import com.dorsadex.odf2.client.task.exceptionHandling.CustomExceptionProcessorTask;
import com.dorsadex.odf2.client.task.exceptionHandling.ExceptionProcessorTask;
import com.dorsadex.odf2.client.task.intake.MarkEmailsAsReadTask;
import com.dorsadex.odf2.client.task.json.JsonConsumerBotTask;
import com.dorsadex.odf2.client.task.json.JsonProducerBotTask;
import com.dorsadex.odf2.core.BotTaskRun;
import com.dorsadex.odf2.core.orm.util.DynamicDaoSupport;
import com.dorsadex.odf2.core.orm.util.ManualTaskDictionaryEntity;
import com.dorsadex.odf2.core.task.output.SingleResult;
import com.dorsadex.odf2.multiprocess.model.ErrorEntity;
import com.dorsadex.odf2.multiprocess.repository.ErrorRepository;
import com.dorsadex.odf2.transaction.model.Transaction;
import com.dorsadex.odf2.transaction.repository.TransactionRepository;
import com.dorsadex.standin.controltower.ControlTowerServer;
import com.j256.ormlite.jdbc.JdbcConnectionSource;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;
import com.zallero.crowdcontrol.dorsatix.ConfigurationDto;
import com.zallero.crowdcontrol.dorsatix.billing.BillingInfoService;
import com.zallero.crowdcontrol.dorsatix.executor.BotTaskLauncher;
import com.zallero.crowdcontrol.dorsatix.plugin.export.ExportPluginResult;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class TasksTest {

    /**
     * Built from its own run; the tests depend on it reading the same store as the runs that bot()
     * makes later.
     */
    private final TransactionRepository transactions = bot().instance(TransactionRepository.class);

    /**
     * Exists to declare Exception, which the field initializer's call to bot() can throw.
     */
    TasksTest() throws Exception {
    }

    @Test
    void variationOfTheRunIsTheOneItsTransactionsStartWith() throws Exception {
        ConfigurationDto configuration = new ConfigurationDto();
        configuration.setConfigurationId(7L);
        // with returns a run that carries the extra binding, and the transaction is started
        // through that same run so it begins under the bound configuration.
        BotTaskRun bot = bot().with("instance_configuration", configuration);
        Transaction transaction = bot.instance(TransactionRepository.class).startNewTransaction("NEW");

        Map<String, String> columns = bot.on(transaction).run(TransmitVariationTask.class);

        // Configuration id 7 reaches the task both directly and through the transaction it runs
        // on, each time as the string "7".
        assertEquals("7", columns.get("variation_from_object"));
        assertEquals("7", columns.get("variation_from_transaction"));
    }

    @Test
    void billingInfoGoesToTheBillingService() throws Exception {
        List<String> sent = new ArrayList<>();
        // Records each payload instead of sending it; List.add returns true, which the task then
        // reports as its result.
        BillingInfoService billing = new BillingInfoService() {
            @Override
            public boolean sendInfo(String billingJsonInfo) {
                return sent.add(billingJsonInfo);
            }
        };

        Map<String, String> columns = bot().with("billingService", billing).with("billing_json_info", "{\"pages\":3}")
                .run(BillingServiceBotTask.class);

        // The service's boolean comes back as the string "true".
        assertEquals("true", columns.get("billing_service_result"));
        assertEquals(List.of("{\"pages\":3}"), sent);
    }

    @Test
    void cachedValueIsServedToLaterCalls() throws Exception {
        ControlTowerServer controlTower = new ControlTowerServer();
        // Port 0 lets the server take any free port; url() then gives the address the runs are
        // pointed at.
        controlTower.start(0);
        try {
            // First call: nothing is cached yet under "orders", so the task's own value built from
            // "a,b" is stored and returned as [a, b].
            assertEquals("[a, b]", cache(controlTower, "a,b").get("cache-plugin-result"));
            // Second call, on a new run with a different supplier result: the value cached under
            // the same key is served and "c" is never used.
            assertEquals("[a, b]", cache(controlTower, "c").get("cache-plugin-result"));
        } finally {
            // Stopped in finally so the server does not keep running when an assertion fails.
            controlTower.stop();
        }
    }

    @Test
    void daoSupportReadsOtherTablesAsDictionaries() throws Exception {
        // Tables are created through one "dao" run before another "dao" run executes the task, so
        // both runs must reach the same database.
        ConnectionSource connectionSource = new BotTaskRun("dao").instance(ConnectionSource.class);
        for (Class<?> entity : List.of(ManualTaskDictionaryEntity.class, FirstEntity.class, SecondEntity.class)) {
            TableUtils.createTable(connectionSource, entity);
        }

        // Each resultN column holds the toString of a ManualTaskDictionaryEntity row that the task
        // read.
        Map<String, String> columns = new BotTaskRun("dao").run(DaoSupportTask.class);

        assertEquals("ManualTaskDictionaryEntity(id=id1, name=name1)", columns.get("result1"));
        assertEquals("ManualTaskDictionaryEntity(id=id2, name=name2)", columns.get("result2"));
        assertEquals("ManualTaskDictionaryEntity(id=id3, name=name3)", columns.get("result3"));

        // a plain JDBC database type has no table config of its own: the entities' tables are as annotated
        ConnectionSource plain = new JdbcConnectionSource("jdbc:h2:mem:plain-dao;DB_CLOSE_DELAY=-1");
        for (Class<?> entity : List.of(ManualTaskDictionaryEntity.class, FirstEntity.class, SecondEntity.class)) {
            TableUtils.createTable(plain, entity);
        }
        // Builds the task by hand on the plain source; run(null) passes no TaskInput, and the
        // result is cast to SingleResult to read its columns.
        SingleResult result = (SingleResult) new DaoSupportTask(new DynamicDaoSupport(plain), plain).run(null);
        assertEquals("ManualTaskDictionaryEntity(id=id1, name=name1)", result.getColumns().get("result1"));
    }

    @Test
    void errorsAreLeftForManualHandlingOrHandledAutomatically() throws Exception {
        ErrorRepository errors = bot().instance(ErrorRepository.class);
        // Two transactions start in HAS_ERROR, each with one stored error, one for each processor
        // task.
        Transaction manual = transactions.startNewTransaction("HAS_ERROR");
        errors.create(new ErrorEntity(manual, new IllegalStateException("broken")));
        Transaction automatic = transactions.startNewTransaction("HAS_ERROR");
        errors.create(new ErrorEntity(automatic, new IllegalStateException("broken")));

        // The default processor aborts the transaction and hands it over for manual handling, with
        // no skip target.
        Map<String, String> columns = bot().on(manual).run(ExceptionProcessorTask.class);
        assertEquals("ABORTED", columns.get("_sys_transaction_status"));
        assertEquals("true", columns.get("_sys_manual_error_handling"));
        assertEquals(null, columns.get("_sys_skip_until"));
        // Manual handling leaves the stored error without a status.
        assertEquals(null, errors.findByTransactionId(manual.getUuid()).get(0).getStatus());

        // The custom processor also aborts but handles the error itself: no manual flag, a skip
        // target of "TestNameTask", and the error marked CUSTOM_PROCESSED.
        columns = bot().on(automatic).run(CustomExceptionProcessorTask.class);
        assertEquals("ABORTED", columns.get("_sys_transaction_status"));
        assertEquals("false", columns.get("_sys_manual_error_handling"));
        assertEquals("TestNameTask", columns.get("_sys_skip_until"));
        assertEquals("CUSTOM_PROCESSED", errors.findByTransactionId(automatic.getUuid()).get(0).getStatus());
        // The abort is stored on the transaction itself, not only reported in the columns.
        assertEquals("ABORTED", transactions.getRequiredTransactionById(automatic.getUuid()).getStatus());
    }

    @Test
    void emailsOfTheTransactionAreMarkedAsRead() throws Exception {
        Transaction transaction = transactions.startNewTransaction("NEW");
        // EmailRepository comes from ClientOdfModule, passed here as an extra module whose
        // provider also creates the email table.
        EmailRepository emails = bot().instance(EmailRepository.class, ClientOdfModule.class);
        for (String subject : List.of("Order 1", "Order 2")) {
            Email email = new Email();
            email.setTransaction(transaction);
            email.setSubject(subject);
            emails.create(email);
        }

        Map<String, String> columns = bot().on(transaction).run(MarkEmailsAsReadTask.class);

        // Only the system columns come back and the status stays "NEW", so marking the emails read
        // does not move the transaction on.
        assertEquals(Map.of("_sys_transaction_id", transaction.getUuid().toString(),
                "_sys_transaction_status", "NEW"), columns);
    }

    /**
     * As a bot runs the generated configs, with the variables the executor binds.
     */
    @Test
    void consumerReadsTheEmailTheProducerWritesAsJson(@TempDir Path botDir) throws Exception {
        // Points the launcher's bot directory at a fresh temporary folder for this test.
        System.setProperty("bot.dir", botDir.toString());
        // The producer's first exported row carries the email as JSON in its "email" column.
        String email = BotTaskLauncher.launch("JsonProducerBotTask").getExportResult().getRows().get(0).get("email");

        // That JSON is handed to the consumer as a "name=value" launch variable, as the executor
        // would bind it.
        ExportPluginResult export = BotTaskLauncher.launch("JsonConsumerBotTask", "email=" + email).getExportResult();

        assertEquals(List.of(Map.of("completed", "true")), export.getRows());
        // The consumer exports one completed row and asks for the "email" variable to be removed
        // afterwards.
        assertEquals(List.of(Set.of("email")), export.getVariablesToRemove());
    }

    private static Map<String, String> cache(ControlTowerServer controlTower, String supplierResult) throws Exception {
        // Binds the local server's address, the cache key "orders" and the value the task should
        // use when nothing is cached yet.
        return bot().with("internalApplicationHost", controlTower.url()).with("internalApplicationContextPath", "")
                .with("cache-key", "orders").with("supplier-result", supplierResult).run(CachePluginTask.class);
    }

    /**
     * A new run on every call, all named "tasks".
     */
    private static BotTaskRun bot() throws Exception {
        return new BotTaskRun("tasks");
    }
}
