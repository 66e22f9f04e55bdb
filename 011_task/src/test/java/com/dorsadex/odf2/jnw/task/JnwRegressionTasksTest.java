/*
 * Runs the jnw regression tasks on a BotTaskRun named "jnw": caching through the control tower,
 * copying a file between two S3 buckets, starting and continuing a transaction, and a monitor that
 * starts one transaction. Every bot() call builds a new BotTaskRun, and values one task outputs
 * reach the next through with or on. Servers run on free ports and are stopped in finally blocks.
 */
package com.dorsadex.odf2.jnw.task;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.dorsadex.odf2.core.BotTaskRun;
import com.dorsadex.odf2.core.task.result.SingleResult;
import com.dorsadex.odf2.service.CacheService;
import com.dorsadex.odf2.service.ControlTowerServicesModule;
import com.dorsadex.odf2.service.s3.S3Module;
import com.dorsadex.odf2.service.s3.S3Service;
import com.dorsadex.odf2.transaction.model.Transaction;
import com.dorsadex.odf2.transaction.repository.TransactionRepository;
import com.dorsadex.standin.controltower.ControlTowerServer;
import com.dorsadex.standin.s3.S3StandIn;

import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.junit.jupiter.api.Test;

class JnwRegressionTasksTest {

    /**
     * This repository reads back the transactions the tasks write; the constructor declares
     * Exception because this initializer can throw a checked exception.
     */
    private final TransactionRepository transactions = bot().instance(TransactionRepository.class);

    JnwRegressionTasksTest() throws Exception {
    }

    @Test
    void valuePutToTheCacheIsServedUnderItsKey() throws Exception {
        ControlTowerServer controlTower = new ControlTowerServer();
        controlTower.start(0);
        try {
            // The task's output columns supply both the cache key and the value expected under it.
            Map<String, String> columns = bot(controlTower).run(Odf2PutToCacheTask.class);

            // A second BotTaskRun aimed at the same server reads the cache; the supplier returns
            // "other", so the assertion holds only if the expected value is served under the key.
            CacheService cache = bot(controlTower).instance(CacheService.class, ControlTowerServicesModule.class);
            assertEquals(columns.get("expected_cached_value"), cache.<String>get(columns.get("cache_key"), () -> "other"));
        } finally {
            controlTower.stop();
        }
    }

    @Test
    void fileIsCopiedToTheSecondBucketReadBackAndRemoved() throws Exception {
        S3StandIn s3 = new S3StandIn();
        s3.start(0);
        try {
            // Both buckets are created with empty PUTs before any task runs.
            for (String bucket : List.of("odf2-jnw-regression-input", "odf2-jnw-regression-output")) {
                HttpClient.newHttpClient().send(HttpRequest.newBuilder(URI.create(s3.url() + "/" + bucket))
                        .PUT(HttpRequest.BodyPublishers.noBody()).build(), HttpResponse.BodyHandlers.discarding());
            }
            BotTaskRun bot = bot().with("endpoint-url", s3.url()).with("access-key", "bot").with("secret-key", "bot");
            // The prepare task gives the key and content, which are then handed to the copy and
            // download tasks as input.
            Map<String, String> prepared = bot.run(Odf2PrepareBucketsTask.class);
            bot.with("key", prepared.get("key")).with("content", prepared.get("content"));

            bot.run(Odf2CopyFileToSecondBucketTask.class);
            assertEquals("true", bot.run(Odf2DownloadFileFromSecondBucketTask.class).get("success"));
            S3Service s3Service = bot.instance(S3Service.class, S3Module.class);
            // After the download, both buckets are expected to be empty, so the tasks must have
            // removed the file from each of them.
            assertEquals(List.of(), s3Service.getBucket("odf2-jnw-regression-input").listObjects());
            assertEquals(List.of(), s3Service.getBucket("odf2-jnw-regression-output").listObjects());
        } finally {
            s3.stop();
        }
    }

    @Test
    void startedTransactionIsContinued() throws Exception {
        // The start task reports "started" and a transaction id, and the stored transaction is
        // loaded by that id.
        Map<String, String> started = bot().run(Odf2StartTransactionTask.class);
        assertEquals("started", started.get("_sys_transaction_status"));
        Transaction transaction = transactions.getRequiredTransactionById(
                UUID.fromString(started.get("_sys_transaction_id")));

        // Continuing on the same transaction changes its status to "continued", both in the task
        // output and in the store.
        assertEquals("continued", bot().on(transaction).run(Odf2ContinueTransactionTask.class)
                .get("_sys_transaction_status"));
        assertEquals("continued", transactions.getRequiredTransactionById(transaction.getUuid()).getStatus());
    }

    @Test
    void monitorStartsOneTransaction() throws Exception {
        // The monitor must output exactly one row, and the transaction named by its
        // "_sys_transaction_id" column must be stored as "started".
        List<SingleResult> results = bot().output(Odf2SingleTransactionMonitorTask.class).getResults();

        assertEquals(1, results.size());
        String id = results.get(0).getColumns().get("_sys_transaction_id");
        assertEquals("started", transactions.getRequiredTransactionById(UUID.fromString(id)).getStatus());
    }

    private static BotTaskRun bot(ControlTowerServer controlTower) throws Exception {
        // Points the bot at the control-tower server with an empty context path.
        return bot().with("internalApplicationHost", controlTower.url()).with("internalApplicationContextPath", "");
    }

    private static BotTaskRun bot() throws Exception {
        return new BotTaskRun("jnw");
    }
}
