/*
 * Runs the framework's task kinds end to end against the shared in-memory database "odf". The
 * tests cover a generic task, a retry, a split, both sides of the ML bridge, and the lookup of S3
 * keys. Most tests seed data through repositories from one BotRun, then run the task through a
 * fresh BotRun that carries the transaction id, and finally read back what the run stored. The
 * nested classes are the tasks under test. They are public and have Inject constructors so the
 * injector can build them.
 */
package com.dorsadex.odf2.core;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.dorsadex.odf2.core.dorsatix.TaskOutput;
import com.dorsadex.odf2.core.dorsatix.TaskVariable;
import com.dorsadex.odf2.core.dorsatix.service.s3.S3ConnectionProperties;
import com.dorsadex.odf2.core.orm.model.ErrorEntity;
import com.dorsadex.odf2.core.orm.model.SplitStatus;
import com.dorsadex.odf2.core.orm.model.Stage;
import com.dorsadex.odf2.core.orm.model.Transaction;
import com.dorsadex.odf2.core.orm.model.internal.TransactionStageLog;
import com.dorsadex.odf2.core.orm.repository.ErrorRepository;
import com.dorsadex.odf2.core.orm.repository.TransactionRepository;
import com.dorsadex.odf2.core.orm.repository.TransactionStageLogRepository;
import com.dorsadex.odf2.core.orm.repository.TransactionStageRepository;
import com.dorsadex.odf2.core.orm.repository.TransactionalEntityRepository;
import com.dorsadex.odf2.core.service.StageLoggingService;
import com.dorsadex.odf2.core.task.generic.GenericTask;
import com.dorsadex.odf2.core.task.iteration.split.SplitTransactionTask;
import com.dorsadex.odf2.core.task.ml.MlBridgeInputTask;
import com.dorsadex.odf2.core.task.ml.MlBridgeOutputTask;
import com.dorsadex.odf2.core.task.result.SingleResult;
import com.dorsadex.odf2.core.transaction.RetryRequiredException;
import com.dorsadex.odf2.core.transaction.TransactionBuilder;
import com.dorsadex.utils.client.S3ContextKeyDTO;
import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.stream.Stream;

import javax.inject.Inject;

import org.junit.jupiter.api.Test;

class OdfTest {

    /**
     * Repositories taken from separate BotRuns still see the same rows, because every BotRun here
     * names the database "odf".
     */
    private final TransactionRepository transactions = new BotRun("odf").instance(TransactionRepository.class);
    private final BotRun.Documents documents = new BotRun("odf").instance(BotRun.Documents.class);

    /**
     * Declared because the field initialisers call the BotRun constructor, which throws Exception.
     */
    OdfTest() throws Exception {
    }

    @Test
    void genericTaskLogsItsStageAndPassesTheTransactionOn() throws Exception {
        Transaction transaction = transactions.startNewTransaction();
        // The stage is created before the run, and the log row is later checked for this stage's
        // id.
        Stage intake = new BotRun("odf").instance(TransactionStageRepository.class).create(new Stage("intake"));

        // The status is passed in as input, and the output carries it as a column.
        OdfTaskOutput output = bot(transaction).with(TaskVariable.TRANSACTION_STATUS.toString(), "INTAKE_IN_PROGRESS")
                .run(StageTask.class);

        SingleResult result = output.getResults().get(0);
        // The system columns come first, then the task's own done column.
        assertEquals(Arrays.asList("_sys_transaction_id", "_sys_transaction_status", "done"),
                Arrays.asList(result.getColumns().keySet().toArray()));
        assertEquals(transaction.getUuid().toString(), result.getColumns().get("_sys_transaction_id"));
        // The set holds exactly the one variable that StageTask marked.
        assertEquals(List.of("_sys_ocr_task_id"), List.copyOf(result.getVariablesToRemove()));
        // Reads the raw log table to check what one log call stored: the stage id, the
        // transaction, the root run id and the event type.
        String[] log = new BotRun("odf").instance(TransactionStageLogRepository.class).getDao()
                .queryRaw("select stage_id, transaction_uuid, bp_uuid, type from INV_transaction_stage_log_v_1_2")
                .getFirstResult();
        // bp_uuid holds the shared root run id, not the BotRun's own run id.
        assertEquals(Arrays.asList(intake.getUuid().toString(), transaction.getUuid().toString(),
                BotRun.ROOT_RUN_UUID, "STARTED"), Arrays.asList(log));
    }

    @Test
    void retryHandsTheReleaseDateToTheScraper() throws Exception {
        BotRun run = new BotRun("odf");
        long before = System.currentTimeMillis();

        // A retried task hands back no result rows; the delay reaches the scraper's context
        // instead.
        assertTrue(run.run(RetryTask.class).getResults().isEmpty());

        // The context holds the value wrapped, so the Long is unwrapped. It is compared in epoch
        // milliseconds: before = 1000 requires at least 301000.
        long releaseDate = (Long) run.scraper.getContext().getVar("releaseDate").getWrappedObject();
        long delay = Duration.ofMinutes(5).toMillis();
        // The upper bound uses the time after the run, so the check holds however long the run
        // took.
        assertTrue(releaseDate >= before + delay && releaseDate <= System.currentTimeMillis() + delay);
    }

    @Test
    void splitGivesEachOutputEntityAChildTransaction() throws Exception {
        Transaction parent = transactions.startNewTransaction();
        // A single input document whose externalId lists the two parts to split it into.
        document(parent, "invoice-1,invoice-2", null);

        List<SingleResult> results = bot(parent).run(SplitTask.class).getResults();

        // One result row per output entity, each for its own child transaction.
        assertEquals(2, results.size());
        for (SingleResult result : results) {
            UUID childId = UUID.fromString(result.getColumns().get("_sys_transaction_id"));
            // The child is loaded from the database by the id taken from the row, so the parent
            // link is checked as stored.
            assertEquals(parent.getUuid(), transactions.getRequiredTransactionById(childId).getParent().getUuid());
            assertEquals("INTAKE_IN_PROGRESS", result.getColumns().get("_sys_transaction_status"));
            // Each child holds exactly one document: the part the split made for it.
            assertEquals(1, documents.findByTransactionId(childId).size());
        }
        // Re-read from the database, so the check sees the split status the run stored and not the
        // test's in-memory copy.
        assertEquals(SplitStatus.SPLIT, transactions.getRequiredTransactionById(parent.getUuid()).getSplitStatus());
    }

    @Test
    void mlBridgeInputSendsTheDocumentOrMarksTheTreeOnError() throws Exception {
        // Port 0 lets the system choose a free port, which is read back below to build the URL.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            byte[] body = "invoice text".getBytes(StandardCharsets.UTF_8);
            // Only /doc answers 200. Every other path answers 404 with the same body, which is how
            // the error branch is reached.
            exchange.sendResponseHeaders(exchange.getRequestURI().getPath().equals("/doc") ? 200 : 404, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        String url = "http://127.0.0.1:" + server.getAddress().getPort();
        try {
            Transaction transaction = transactions.startNewTransaction();
            // The document's externalId supplies the model id, and its link is where the document
            // text is fetched from.
            BotRun.Document document = document(transaction, "model-7", url + "/doc");
            Map<String, String> columns = bot(transaction).run(MlInputTask.class).getResults().get(0).getColumns();
            assertEquals("invoice text", columns.get("document"));
            assertEquals(document.getUuid().toString(), columns.get("_sys_entity_id"));
            assertEquals("model-7", columns.get("model_id"));
            assertEquals("false", columns.get("go_forward_on_failure"));

            Transaction root = transactions.startNewTransaction();
            // The failing document belongs to a child, so the check on the root shows that the
            // whole tree was marked.
            Transaction child = transactions.create(new TransactionBuilder().byParent(root));
            document(child, "model-7", url + "/gone");
            columns = bot(child).run(MlInputTask.class).getResults().get(0).getColumns();
            // The run does not throw; the row still comes back, now carrying HAS_ERROR.
            assertEquals("HAS_ERROR", columns.get("_sys_transaction_status"));
            assertEquals("HAS_ERROR", transactions.getRequiredTransactionById(root.getUuid()).getStatus());
            // The stored error is technical and includes the HTTP code of the failed fetch.
            ErrorEntity error = new BotRun("odf").instance(ErrorRepository.class).findAll(child.getUuid()).get(0);
            assertEquals(ErrorEntity.TECHNICAL, error.getType());
            assertTrue(error.getMessage().contains("Response code: 404"));
        } finally {
            // Stopped in finally, so the port is freed even when an assertion fails.
            server.stop(0);
        }
    }

    @Test
    void mlBridgeOutputHandsTheModelResultOrError() throws Exception {
        Transaction transaction = transactions.startNewTransaction();
        BotRun.Document document = document(transaction, null, null);
        String entityId = document.getUuid().toString();

        // Only model_result is given, so processModelResult runs and adds the "result:" prefix.
        bot(transaction).with("_sys_entity_id", entityId).with("model_result", "total=12").run(MlOutputTask.class);
        // Re-read by id, so the check sees what the task stored.
        assertEquals("result:total=12", documents.getRequiredEntityById(document.getUuid()).getExternalId());

        // With model_error also given, processModelError runs instead, even though model_result is
        // still set.
        bot(transaction).with("_sys_entity_id", entityId).with("model_result", "total=12")
                .with("model_error", "timeout").run(MlOutputTask.class);
        assertEquals("error:timeout", documents.getRequiredEntityById(document.getUuid()).getExternalId());
    }

    @Test
    void s3KeysComeFromTheContextsEntryForTheKeysTypeAndATypeWithoutOneLeavesThemUnset() throws Exception {
        S3ContextKeyDTO keys = new S3ContextKeyDTO();
        keys.setPublicKey("robot");
        keys.setPrivateKey("secret");
        Map<String, S3ContextKeyDTO> keyMap = Map.of("robot", keys);

        // s3-keys-type picks the s3KeyMap entry, here robot, for the access and secret keys; the
        // endpoint comes from s3EndpointUrl.
        S3ConnectionProperties known = new BotRun("odf").with("s3KeyMap", keyMap).with("s3EndpointUrl", "http://127.0.0.1:18083")
                .with("s3-keys-type", "robot").instance(S3ConnectionProperties.class);
        assertEquals(List.of("robot", "secret", "http://127.0.0.1:18083"),
                Arrays.asList(known.getAccessKey(), known.getSecretKey(), known.getEndpointUrl()));
        // The endpoint is taken from the context variable, and the DTO's own endpoint field stays
        // null.
        assertNull(keys.getEndpointURL());

        // A type with no entry in the map gives null keys rather than an error, and the endpoint
        // is still set.
        S3ConnectionProperties unknown = new BotRun("odf").with("s3KeyMap", keyMap).with("s3EndpointUrl", "http://127.0.0.1:18083")
                .with("s3-keys-type", "archive").instance(S3ConnectionProperties.class);
        assertEquals(Arrays.asList(null, null, "http://127.0.0.1:18083"),
                Arrays.asList(unknown.getAccessKey(), unknown.getSecretKey(), unknown.getEndpointUrl()));
    }

    /**
     * A new BotRun on the shared database with only the transaction id set. Tasks use that id to
     * find the current transaction.
     */
    private static BotRun bot(Transaction transaction) throws Exception {
        return new BotRun("odf").with(TaskVariable.TRANSACTION_ID.toString(), transaction.getUuid().toString());
    }

    /**
     * Saves a document for the transaction. externalId and externalLink carry each test's inputs,
     * such as the split list, the model id or the fetch URL.
     */
    private BotRun.Document document(Transaction transaction, String externalId, String externalLink) {
        BotRun.Document document = new BotRun.Document();
        document.setTransaction(transaction);
        document.setExternalId(externalId);
        document.setExternalLink(externalLink);
        return documents.create(document);
    }

    /**
     * Logs the intake stage, adds the done column, and marks the OCR task id for removal.
     */
    public static class StageTask implements GenericTask {
        private final StageLoggingService stageLoggingService;
        private final TaskOutput taskOutput;

        @Inject
        public StageTask(StageLoggingService stageLoggingService, TaskOutput taskOutput) {
            this.stageLoggingService = stageLoggingService;
            this.taskOutput = taskOutput;
        }

        @Override
        public void run() {
            stageLoggingService.log("intake", TransactionStageLog.Event.STARTED);
            taskOutput.setColumn("done", "yes");
            taskOutput.markVariableForRemoval(TaskVariable.OCR_TASK_ID);
        }
    }

    public static class RetryTask implements GenericTask {
        @Override
        public void run() {
            // Throws on every run, so the runner always takes the retry path with a five-minute
            // delay.
            throw new RetryRequiredException(Duration.ofMinutes(5));
        }
    }

    /**
     * Reads from and writes to the same document repository, so the split parts land in the same
     * table as the input.
     */
    public static class SplitTask implements SplitTransactionTask<BotRun.Document, BotRun.Document> {
        private final BotRun.Documents documents;

        @Inject
        public SplitTask(BotRun.Documents documents) {
            this.documents = documents;
        }

        @Override
        public TransactionalEntityRepository<BotRun.Document> getInputEntityRepository() {
            return documents;
        }

        @Override
        public TransactionalEntityRepository<BotRun.Document> getOutputEntityRepository() {
            return documents;
        }

        @Override
        public Stream<BotRun.Document> splitEntity(BotRun.Document input) {
            // Each comma-separated part becomes a new, unsaved document with only its externalId
            // set; "invoice-1,invoice-2" gives two. An input with no externalId would throw
            // NullPointerException here.
            return Arrays.stream(input.getExternalId().split(",")).map(id -> {
                BotRun.Document output = new BotRun.Document();
                output.setExternalId(id);
                return output;
            });
        }
    }

    public static class MlInputTask implements MlBridgeInputTask<BotRun.Document> {
        private final BotRun.Documents documents;

        @Inject
        public MlInputTask(BotRun.Documents documents) {
            this.documents = documents;
        }

        @Override
        public BotRun.Document getEntity(UUID transactionId) {
            // The entity the bridge sends is the transaction's first document.
            return documents.findFirstByTransactionId(transactionId);
        }
    }

    /**
     * Records which callback ran by prefixing externalId with "result:" or "error:", and stores
     * the entity straight away.
     */
    public static class MlOutputTask implements MlBridgeOutputTask<BotRun.Document> {
        private final BotRun.Documents documents;

        @Inject
        public MlOutputTask(BotRun.Documents documents) {
            this.documents = documents;
        }

        @Override
        public TransactionalEntityRepository<BotRun.Document> getBusinessEntityRepository() {
            return documents;
        }

        @Override
        public void processModelResult(String modelResult, String processTime, String correlationId,
                                       BotRun.Document entity) {
            entity.setExternalId("result:" + modelResult);
            // Updated at once, because the test reads the stored entity right after the run.
            documents.update(entity);
        }

        @Override
        public void processModelError(String modelError, String processTime, String correlationId,
                                      BotRun.Document entity) {
            entity.setExternalId("error:" + modelError);
            documents.update(entity);
        }
    }
}
