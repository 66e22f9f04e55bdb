/*
 * Exercises BusinessProcess end to end against a Control Tower server started in the same JVM.
 * Each test registers a fresh three-step process through the helper, runs it on a temporary CSV,
 * and checks results, failures, timeouts and step waits. The server starts once before all tests
 * and stops after them, so the static api field is usable only in between.
 */
package com.dorsadex.spoke.bp;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.dorsadex.odf.api.domain.Transaction;
import com.dorsadex.spoke.Await;
import com.dorsadex.spoke.InputData;
import com.dorsadex.spoke.csv.CsvData;
import com.dorsadex.spoke.ctclient.ApiClient;
import com.dorsadex.spoke.ctclient.api.BpInstancesApi;
import com.dorsadex.spoke.ctclient.api.BpManagementApi;
import com.dorsadex.spoke.ctclient.model.BPInstanceDTO.BusinessProcessStatusEnum;
import com.dorsadex.standin.controltower.ControlTowerServer;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.function.Function;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class BusinessProcessTest {

    /**
     * Shared by all tests. start(0) leaves the choice of port to the server, and the port it
     * returns goes into the base URL.
     */
    private static final ControlTowerServer controlTower = new ControlTowerServer();
    /**
     * Twenty seconds is far beyond any run here, so reaching it means something hangs.
     */
    private static final Await AMPLE = Await.atMost(Duration.ofSeconds(20));

    private static ControlTowerApi api;

    @BeforeAll
    static void startControlTower() throws IOException {
        api = new ControlTowerApi(new ApiClient("http://127.0.0.1:" + controlTower.start(0)));
    }

    @AfterAll
    static void stopControlTower() {
        controlTower.stop();
    }

    /**
     * Runs a new process of the steps Extract, Validate and Export; the stand-in takes 100 ms per
     * record in each step.
     */
    private static BusinessProcessRun run(String... csvLines) throws IOException {
        // Every call creates a new process, so no two runs share a uuid.
        String uuid = api.getService(BpManagementApi.class).createBpUsingPOST(Arrays.asList("Extract", "Validate", "Export"));
        Path input = Files.createTempFile("input-", ".csv");
        Files.write(input, Arrays.asList(csvLines));
        return new BusinessProcess(api, uuid).run(InputData.of(input.toFile()));
    }

    /**
     * Reads the live process status, asking for the BP_DETAILS section.
     */
    private static BusinessProcessStatusEnum status(BusinessProcessRun run) {
        return api.getService(BpInstancesApi.class)
                .getBPInstanceUsingGET(run.getUuid(), Collections.singletonList("BP_DETAILS"))
                .getBusinessProcessStatus();
    }

    @Test
    void finishedRunGivesItsOutputTransactionsAndCounts() throws IOException {
        // This run is started and never awaited, so the count check below shows that the result
        // holds only the second run's transactions.
        run("invoice", "INV-0");
        // The quoted amount contains a comma and must survive as one field.
        BusinessProcessSuccessfulResult result = run("invoice,amount", "INV-1,\"1,200.00\"", "INV-2,75.00")
                .waitFor(AMPLE)
                .untilFinished()
                .expectSuccessful();

        CsvData output = result.getOutputDataAsCSV();
        assertEquals(Arrays.asList("invoice", "amount", "_sys_transaction_id"), output.getHeaders());
        assertEquals("1,200.00", output.getRows().get(0).get("amount"));
        assertTrue(result.getOutputDataAsString().startsWith("invoice,amount,_sys_transaction_id"));

        Map<String, Transaction> transactions = result.getTransactions().stream()
                .collect(Collectors.toMap(Transaction::getId, Function.identity()));
        // Every output row maps, through its transaction id, to a transaction whose first document
        // has the same invoice.
        assertEquals(output.getRows().size(), transactions.size());
        for (Map<String, String> row : output.getRows()) {
            Transaction transaction = transactions.get(row.get("_sys_transaction_id"));
            assertEquals(row.get("invoice"), transaction.getDocs().get(0).getAttributes().get("invoice"));
        }

        assertEquals(2, result.getCompletedSubmissions());
        assertEquals(2, result.getRecordsCountPassedThroughStep("Validate"));
        assertThrows(IllegalArgumentException.class, () -> result.getRecordsCountPassedThroughStep("Approve"));
        // Two records through three steps at 100 ms each give 600 ms.
        assertEquals(Duration.ofMillis(600), result.getExecutingTime());
    }

    @Test
    void processWithErrorsFailsAndOneOutOfTimeOrStoppedIsUnsuccessful() throws IOException {
        // The row that names Validate in error_step makes this run fail, which untilFinished is
        // expected to report by throwing IllegalStateException.
        BusinessProcessRun failing = run("invoice,error_step", "INV-1,", "INV-2,Validate");
        assertThrows(IllegalStateException.class, () -> failing.waitFor(AMPLE).untilFinished());

        BusinessProcessRun slow = run("invoice", "INV-1", "INV-2", "INV-3");
        // Three records need about 900 ms, so a 100 ms wait ends early with an unsuccessful
        // result, which expectSuccessful turns into an AssertionError.
        BusinessProcessResult result = slow.waitFor(Await.atMost(Duration.ofMillis(100))).untilFinished();
        assertFalse(result.isSuccessful());
        assertThrows(AssertionError.class, result::expectSuccessful);

        // After the stop, 1200 ms covers the rest of the 900 ms run, yet the result stays
        // unsuccessful and the status reads STOPPED.
        slow.stop();
        assertFalse(slow.waitFor(Await.atMost(Duration.ofMillis(1200))).untilFinished().isSuccessful());
        assertEquals(BusinessProcessStatusEnum.STOPPED, status(slow));
    }

    @Test
    void waitsUntilAStepNamedOrMatchingHasPassed() throws IOException {
        // Five records take about 500 ms per step, which leaves time to observe the process
        // between steps.
        BusinessProcessRun run = run("invoice", "INV-1", "INV-2", "INV-3", "INV-4", "INV-5");

        run.waitFor(AMPLE).untilStep("Extract");
        assertEquals(BusinessProcessStatusEnum.RUNNING, status(run));

        // The pattern matches part of Export, the last step, so the process is complete once that
        // step has passed.
        run.waitFor(AMPLE).untilStep(Pattern.compile("port"));
        assertEquals(BusinessProcessStatusEnum.COMPLETED, status(run));

        // No step is called Approve, so the wait times out and throws.
        assertThrows(IllegalStateException.class,
                () -> run.waitFor(Await.atMost(Duration.ofMillis(200))).untilStep("Approve"));
    }
}
