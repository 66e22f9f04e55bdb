/*
 * Registers a three-step process through the management API and writes a small invoice CSV to a
 * temporary file. It then runs the process on that file, blocks until the run ends, and prints
 * what the successful result offers: output data, counts, transactions and run time.
 */
package com.dorsadex.spoke.example;

import com.dorsadex.odf.api.domain.Document;
import com.dorsadex.odf.api.domain.Transaction;
import com.dorsadex.spoke.Await;
import com.dorsadex.spoke.InputData;
import com.dorsadex.spoke.bp.BusinessProcess;
import com.dorsadex.spoke.bp.BusinessProcessSuccessfulResult;
import com.dorsadex.spoke.bp.ControlTowerApi;
import com.dorsadex.spoke.ctclient.ApiClient;
import com.dorsadex.spoke.ctclient.api.BpManagementApi;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;
import java.util.Arrays;
import java.util.stream.Collectors;

/**
 * Drives a business process on Control Tower as a test does: defines a process of three steps, runs
 * it on a CSV of invoices, waits until it is finished and prints its results. Control Tower is at
 * the system property {@code controltower.url}, by default the stand-in on this machine.
 */
public final class BusinessProcessExample {
    private BusinessProcessExample() {
    }

    public static void main(String[] args) throws IOException {
        // The base URL falls back to a local default when the system property is not set.
        ApiClient apiClient = new ApiClient(System.getProperty("controltower.url", "http://127.0.0.1:18080"));
        ControlTowerApi api = new ControlTowerApi(apiClient);
        // The call returns the uuid of the new process, which identifies it for the run.
        String bpUuid = api.getService(BpManagementApi.class)
                .createBpUsingPOST(Arrays.asList("Extract", "Validate", "Export"));

        // The temporary file is left in place after the run.
        Path input = Files.createTempFile("invoices-", ".csv");
        Files.write(input, Arrays.asList("invoice,customer,amount", "INV-1,Acme,120.50", "INV-2,Globex,75.00",
                "INV-3,Initech,310.25"));

        // Waits up to 30 seconds. expectSuccessful throws if the run did not end successfully, so
        // the prints below run only for a good result.
        BusinessProcessSuccessfulResult result = new BusinessProcess(api, bpUuid)
                .run(InputData.of(input.toFile()))
                .waitFor(Await.atMost(Duration.ofSeconds(30)))
                .untilFinished()
                .expectSuccessful();

        System.out.println("output data:");
        System.out.print(result.getOutputDataAsString());
        System.out.println("completed submissions: " + result.getCompletedSubmissions());
        System.out.println("records through step Validate: " + result.getRecordsCountPassedThroughStep("Validate"));
        // Each transaction prints its id and the attribute maps of its documents.
        for (Transaction transaction : result.getTransactions()) {
            System.out.println("transaction " + transaction.getId() + ": " + transaction.getDocs().stream()
                    .map(Document::getAttributes)
                    .collect(Collectors.toList()));
        }
        System.out.println("duration: " + result.getExecutingTime());
    }
}
