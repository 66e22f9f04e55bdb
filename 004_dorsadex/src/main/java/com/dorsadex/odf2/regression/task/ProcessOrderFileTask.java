/*
 * Turns each order file's products into a CSV report. The report is uploaded to a configured
 * output bucket, the returned link is stored on the order file, and the CSV text is published as a
 * task output column. findBusinessEntities loads every order file of the transaction, and
 * processBusinessEntities builds and uploads the reports, changing the entities only in memory.
 * saveBusinessEntities then persists the updated download URLs. The column name constant is shared
 * with FinalizeSubmissionAndPassResultsTask, which copies the same value into its own output.
 */
package com.dorsadex.odf2.regression.task;

import com.amazonaws.services.s3.model.CannedAccessControlList;
import com.dorsadex.odf2.compiler.BotTask;
import com.dorsadex.odf2.core.cdi.Requires;
import com.dorsadex.odf2.core.settings.Configuration;
import com.dorsadex.odf2.core.task.processing.BusinessEntityProcessorTask;
import com.dorsadex.odf2.core.dorsatix.TaskOutput;
import com.dorsadex.odf2.core.dorsatix.service.s3.S3Service;
import com.dorsadex.odf2.core.dorsatix.service.s3.S3UploadResult;
import com.dorsadex.odf2.regression.bundle.module.RepositoryModule;
import com.dorsadex.odf2.regression.bundle.model.OrderFile;
import com.dorsadex.odf2.regression.bundle.model.ProductItem;
import com.dorsadex.odf2.regression.bundle.repository.OrderFileRepository;

import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.Collection;
import java.util.Optional;
import java.util.UUID;

import javax.inject.Inject;

import org.apache.commons.csv.CSVFormat;
import org.apache.commons.csv.CSVPrinter;
import org.slf4j.Logger;

@BotTask
@Requires(RepositoryModule.class)
public class ProcessOrderFileTask implements BusinessEntityProcessorTask<OrderFile> {

    public static final String OUTPUT_BUCKET_NAME_KEY = "odf2.regression.output-bucket";
    /**
     * Output column holding the full CSV text. FinalizeSubmissionAndPassResultsTask also reads it
     * as an input variable.
     */
    public static final String CSV_RESULTS_OUTPUT_COLUMN = "csv_results";
    private final OrderFileRepository orderFileRepository;
    private final Logger logger;
    private final S3Service s3Service;
    private final String bucketName;
    private final TaskOutput taskOutput;

    @Inject
    public ProcessOrderFileTask(OrderFileRepository orderFileRepository,
                                Configuration configuration, Logger logger,
                                S3Service s3Service,
                                TaskOutput taskOutput) {
        this.orderFileRepository = orderFileRepository;
        this.logger = logger;
        this.s3Service = s3Service;
        this.bucketName = configuration.getRequiredProperty(OUTPUT_BUCKET_NAME_KEY);
        this.taskOutput = taskOutput;
    }

    @Override
    public Collection<OrderFile> findBusinessEntities(UUID transactionId) {
        return orderFileRepository.findAll(transactionId);
    }

    @Override
    public void processBusinessEntities(Collection<OrderFile> businessEntities) {
        businessEntities.forEach(this::saveOrderFileReport);
    }

    @Override
    public void saveBusinessEntities(Collection<OrderFile> businessEntities) {
        businessEntities.forEach(orderFileRepository::update);
    }

    private void saveOrderFileReport(OrderFile orderFile) {
        // EXCEL format with a header row, so the text starts with name,description,price and then
        // has one record per product in list order.
        final CSVFormat format = CSVFormat.EXCEL.withHeader("name", "description", "price");
        StringBuilder csvResultsBuilder = new StringBuilder();
        // Closing the printer in try-with-resources flushes every record into the builder before
        // the builder is read below.
        try (CSVPrinter csvPrinter = new CSVPrinter(csvResultsBuilder, format)) {
            for (ProductItem productItem : orderFile.getProducts()) {
                csvPrinter.printRecord(
                        productItem.getName(),
                        productItem.getDescription(),
                        productItem.getPrice());
            }
        } catch (Exception e) {
            throw new IllegalStateException("Writing to CSV failure", e);
        }
        String csvResults = csvResultsBuilder.toString();
        // The order file name, which is the run UUID plus .csv, becomes the object key.
        String url = uploadDocument(csvResults, orderFile.getName());
        orderFile.setDownloadUrl(url);
        // The column receives the CSV text itself, not the URL.
        taskOutput.setColumn(CSV_RESULTS_OUTPUT_COLUMN, csvResults);
        logger.info("Report uploaded with url {}", url);
    }

    private String uploadDocument(String content, String fileName) {
        // The report is encoded as UTF-8 bytes before upload.
        byte[] data = content.getBytes(StandardCharsets.UTF_8);
        logger.info("File {} is uploaded", fileName);
        // Uploads with a public-read ACL and a text/csv content type. The third option is left
        // empty, and the last one passes a 12-hour duration.
        S3UploadResult s3UploadResult = s3Service.getBucket(bucketName).put(data, fileName,
                Optional.of(CannedAccessControlList.PublicRead),
                Optional.of("text/csv"),
                Optional.empty(),
                Optional.of(Duration.ofHours(12)));
        // Uses the signed URL when the upload result provides one, and otherwise falls back to the
        // direct URL.
        return s3UploadResult.getSignedUrl().orElse(s3UploadResult.getDirectUrl());
    }
}
