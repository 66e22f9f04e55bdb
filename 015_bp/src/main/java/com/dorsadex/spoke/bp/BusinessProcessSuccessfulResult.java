/*
 * Holds a completed business process's outcome. Start and end dates are copied from the details at
 * construction. Everything else is a chain of Lazy values wired in the constructor: the result
 * description feeds both the downloaded output file and the submission count, the output file
 * feeds the transaction lookup, and the child-instance tree is fetched on its own. The fetching
 * code sits inside suppliers reached through those objects.
 */
package com.dorsadex.spoke.bp;

import com.dorsadex.odf.api.domain.Document;
import com.dorsadex.odf.api.domain.Transaction;
import com.dorsadex.spoke.Lazy;
import com.dorsadex.spoke.LazyInt;
import com.dorsadex.spoke.csv.CsvData;
import com.dorsadex.spoke.ctclient.api.BpInstancesApi;
import com.dorsadex.spoke.ctclient.model.BPInstanceDTO;
import com.dorsadex.spoke.ctclient.model.IInstanceDTO;
import com.dorsadex.spoke.ctclient.model.PageResultDataRecordDTO;
import com.dorsadex.spoke.ctclient.model.ResultDataDTO;
import com.dorsadex.spoke.transaction.TransactionDatastore;
import com.dorsadex.spoke.transaction.TransactionIdExtractor;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.time.Duration;
import java.time.OffsetDateTime;
import java.util.Collection;
import java.util.List;
import java.util.Optional;
import java.util.stream.Collectors;

import org.apache.commons.io.FileUtils;
import org.apiguardian.api.API;

/**
 * Traits of successful execution of business process.
 */
public final class BusinessProcessSuccessfulResult extends BusinessProcessResult {

    /**
     * Taken from the details once, so later getters return the dates as they stood when this
     * result was built.
     */
    private final OffsetDateTime startDate;
    private final OffsetDateTime endDate;
    private final Lazy<Path> outputData;
    private final Lazy<List<Transaction>> transactions;
    private final LazyInt completedSubmissions;
    private final Lazy<ChildInstances> childInstances;

    BusinessProcessSuccessfulResult(String uuid, BPInstanceDTO bpDetails, ControlTowerApi api) {
        startDate = bpDetails.getStartDate();
        endDate = bpDetails.getEndDate();

        // Single source that both outputData and completedSubmissions chain from, through andThen
        // and andThenInt.
        final Lazy<ResultDataDTO> bpResult = new Lazy<>(() -> api.getService(
                BusinessProcessResultFetcher.class).fetchResult(uuid));

        outputData = bpResult.andThen(result ->
                api.getService(BusinessProcessResultFetcher.class).downloadResult(uuid, result));

        // TransactionIdExtractor picks a column name from the downloaded file, and
        // TransactionDatastore then selects transactions by that column from the same file.
        transactions = outputData.andThen(dataPath -> {
            final String columnName = new TransactionIdExtractor(dataPath).get();
            return api.getService(TransactionDatastore.class).select(columnName, dataPath);
        });

        // A missing records page counts as 0; otherwise the page's long total element count is
        // narrowed with Long.intValue.
        completedSubmissions = bpResult.andThenInt(result -> Optional.ofNullable(result.getRecords())
                .map(PageResultDataRecordDTO::getTotalElements)
                .map(Long::intValue)
                .orElse(0));

        // The child tree comes from BpInstancesApi, separate from the result data, so step counts
        // need no CSV download.
        childInstances = new Lazy<>(() -> new ChildInstances(
                api.getService(BpInstancesApi.class).getChildInstancesUsingGET(uuid)));
    }

    @Override
    public boolean isSuccessful() {
        return true;
    }

    @Override
    public BusinessProcessSuccessfulResult expectSuccessful() {
        return this;
    }

    @Override
    public BusinessProcessUnsuccessfulResult expectUnsuccessful() {
        // Always throws, because this type stands only for success; callers use these expect
        // methods as assertions.
        throw new AssertionError("Expected business process to be unsuccessful, but it was successful.");
    }

    /**
     * Returns the total number of records that passed through a step with specified name.
     *
     * @param stepName name of a step to check
     * @return the total number of processed records
     */
    @API(status = API.Status.STABLE, since = "1.0.0")
    public int getRecordsCountPassedThroughStep(String stepName) {
        // Searches the whole child tree, each parent before its children, and takes the first
        // instance whose title equals stepName; no match gives IllegalArgumentException.
        final IInstanceDTO target = getChildInstances().findInstanceByName(stepName)
                .orElseThrow(() -> new IllegalArgumentException(
                        String.format("Unable find step with name %s", stepName)));
        // A step whose count field is null reports 0.
        return target.getCompetedSubmissions() != null ? target.getCompetedSubmissions().intValue() : 0;
    }

    /**
     * Get output data of business process.
     *
     * @return output data file
     */
    @API(status = API.Status.STABLE)
    public File getOutputData() {
        // Goes through the outputData chain, which fetches the result description and downloads
        // the CSV file.
        return outputData.get().toFile();
    }

    @API(status = API.Status.STABLE)
    public String getOutputDataAsString() {
        final File file = outputData.get().toFile();
        try {
            // Reads the whole file into memory as UTF-8; a read failure becomes
            // IllegalStateException naming the file.
            return FileUtils.readFileToString(file, StandardCharsets.UTF_8);
        } catch (IOException e) {
            throw new IllegalStateException(String.format("Unable to read output data from %s", file), e);
        }
    }

    @API(status = API.Status.STABLE)
    public CsvData getOutputDataAsCSV() {
        return new CsvData(getOutputData());
    }

    @API(status = API.Status.STABLE)
    public List<Transaction> getTransactions() {
        return transactions.get();
    }

    @API(status = API.Status.EXPERIMENTAL, since = "1.0.9")
    public List<Document> getDocuments() {
        // Concatenates each transaction's documents in transaction order; transactions holding 2
        // and 3 documents give a list of 5.
        return transactions.get()
                .stream()
                .map(Transaction::getDocs)
                .flatMap(Collection::stream)
                .collect(Collectors.toList());
    }

    /**
     * Get execution time of business process.
     *
     * @return execution time
     */
    @API(status = API.Status.STABLE)
    public Duration getExecutingTime() {
        // End minus start: 10:00:00 to 10:02:30 gives PT2M30S, and an end before the start gives a
        // negative duration.
        return Duration.between(startDate, endDate);
    }

    /**
     * @return start date
     */
    @API(status = API.Status.STABLE)
    public OffsetDateTime getStartDate() {
        return startDate;
    }

    /**
     * Business process end date
     *
     * @return end date
     */
    @API(status = API.Status.STABLE)
    public OffsetDateTime getEndDate() {
        return endDate;
    }

    /**
     * @return successfully completed submissions
     */
    @API(status = API.Status.STABLE, since = "1.0.0")
    public int getCompletedSubmissions() {
        return completedSubmissions.getAsInt();
    }

    @API(status = API.Status.STABLE)
    public ChildInstances getChildInstances() {
        return childInstances.get();
    }
}
