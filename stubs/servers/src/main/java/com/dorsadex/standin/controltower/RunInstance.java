package com.dorsadex.standin.controltower;

import java.io.IOException;
import java.io.StringReader;
import java.io.StringWriter;
import java.nio.charset.StandardCharsets;
import java.time.Instant;
import java.time.OffsetDateTime;
import java.time.ZoneOffset;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.stream.Collectors;

import org.apache.commons.csv.CSVFormat;
import org.apache.commons.csv.CSVParser;
import org.apache.commons.csv.CSVPrinter;
import org.apache.commons.csv.CSVRecord;

/**
 * Stand-in: one run of a business process. Each record of the input CSV gets a transaction id and
 * goes through the steps in order; a step takes {@link #MILLIS_PER_RECORD} per record it is given.
 * A record whose {@link #ERROR_COLUMN} names a step fails there and goes no further, and the run
 * shows errors from the end of that step on. The result data are the records that passed every
 * step, with the transaction id column. Time stands still once the run is ended.
 */
final class RunInstance {

    static final long MILLIS_PER_RECORD = 100;
    static final String TRANSACTION_COLUMN = "_sys_transaction_id";
    static final String ERROR_COLUMN = "error_step";

    final String uuid = UUID.randomUUID().toString();
    final String definitionUuid;
    final List<String> columns;
    final List<Map<String, String>> records = new ArrayList<>();
    private final List<Step> steps = new ArrayList<>();
    private final List<Map<String, String>> results;
    private final Instant start = Instant.now();
    private volatile Instant end;

    RunInstance(String definitionUuid, List<String> stepTitles, byte[] input) throws IOException {
        this.definitionUuid = definitionUuid;
        try (CSVParser parser = CSVFormat.DEFAULT.builder().setHeader().setSkipHeaderRecord(true).build()
                .parse(new StringReader(new String(input, StandardCharsets.UTF_8)))) {
            columns = new ArrayList<>(parser.getHeaderNames());
            for (CSVRecord csvRecord : parser) {
                Map<String, String> record = new LinkedHashMap<>(csvRecord.toMap());
                record.put(TRANSACTION_COLUMN, UUID.randomUUID().toString());
                records.add(record);
            }
        }
        columns.add(TRANSACTION_COLUMN);

        List<Map<String, String>> passing = records;
        long finishedAt = 0;
        for (String title : stepTitles) {
            finishedAt += MILLIS_PER_RECORD * passing.size();
            List<Map<String, String>> passed = passing.stream()
                    .filter(record -> !title.equals(record.get(ERROR_COLUMN)))
                    .collect(Collectors.toList());
            steps.add(new Step(title, finishedAt, passed.size(), passed.size() < passing.size()));
            passing = passed;
        }
        results = passing;
    }

    void end() {
        if (end == null) {
            end = Instant.now();
        }
    }

    private long elapsedMillis() {
        return (end != null ? end : Instant.now()).toEpochMilli() - start.toEpochMilli();
    }

    private boolean passed(Step step) {
        return elapsedMillis() >= step.finishedAt;
    }

    private boolean completed() {
        return steps.stream().allMatch(this::passed);
    }

    Map<String, Object> details(boolean expand) {
        Map<String, Object> details = new LinkedHashMap<>();
        details.put("uuid", uuid);
        details.put("definitionUUID", definitionUuid);
        if (expand) {
            boolean completed = completed();
            long lastFinishedAt = steps.isEmpty() ? 0 : steps.get(steps.size() - 1).finishedAt;
            details.put("businessProcessStatus", completed ? "COMPLETED" : end != null ? "STOPPED" : "RUNNING");
            details.put("errors", steps.stream().anyMatch(step -> step.failures && passed(step)));
            details.put("startDate", date(start));
            details.put("endDate", completed ? date(start.plusMillis(lastFinishedAt)) : end != null ? date(end) : null);
        }
        return details;
    }

    List<Map<String, Object>> children() {
        return steps.stream().map(step -> {
            Map<String, Object> child = new LinkedHashMap<>();
            boolean passed = passed(step);
            child.put("properties", Map.of("title", step.title,
                    "status", passed ? "COMPLETED" : end != null ? "STOPPED" : "RUNNING"));
            child.put("children", Collections.emptyList());
            child.put("competedSubmissions", passed ? step.completed : 0);
            return child;
        }).collect(Collectors.toList());
    }

    List<Map<String, String>> results() {
        return completed() ? results : Collections.emptyList();
    }

    /**
     * The result data as CSV with the given columns, or all columns when none are given.
     */
    String resultCsv(List<String> exportColumns) throws IOException {
        List<String> header = exportColumns == null || exportColumns.isEmpty() ? columns : exportColumns;
        StringWriter csv = new StringWriter();
        try (CSVPrinter printer = CSVFormat.DEFAULT.builder().setHeader(header.toArray(new String[0])).build()
                .print(csv)) {
            for (Map<String, String> record : results()) {
                printer.printRecord(header.stream().map(record::get).collect(Collectors.toList()));
            }
        }
        return csv.toString();
    }

    private static String date(Instant instant) {
        return OffsetDateTime.ofInstant(instant, ZoneOffset.UTC).toString();
    }

    private static final class Step {
        final String title;
        final long finishedAt;
        final int completed;
        final boolean failures;

        Step(String title, long finishedAt, int completed, boolean failures) {
            this.title = title;
            this.finishedAt = finishedAt;
            this.completed = completed;
            this.failures = failures;
        }
    }
}
