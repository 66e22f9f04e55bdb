/*
 * A process is registered by POSTing its step titles and is then addressed by the returned id,
 * which differs from its own definitionUuid. A PUT with the FILE scope and a saved file records
 * that upload's id, and a later run reads that file as input, or takes empty input when none was
 * set. A task instead names the process by campaignUuid and carries the input Base64-encoded as
 * mainData. Each start keeps the run under its own id and writes one datastore row per record,
 * holding the transaction id, the run id and, as JSON, the record minus its transaction column.
 * Unknown ids throw NoSuchElementException, and a GET on an id answers for a run or, failing that,
 * for a process.
 */
package com.dorsadex.standin.controltower;

import com.dorsadex.standin.StandInServer;
import com.fasterxml.jackson.dataformat.xml.XmlMapper;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.NoSuchElementException;
import java.util.Optional;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.stream.Collectors;

/**
 * Stand-in: business processes of Control Tower. A process is defined by its step titles and takes
 * an uploaded CSV file as input; each run of it is a new {@link RunInstance}, and its records'
 * transactions are saved in the datastore {@link #TRANSACTIONS_DATASTORE} as the run takes them in.
 */
final class BusinessProcesses extends ControlTowerConcern {

    static final String TRANSACTIONS_DATASTORE = "_odf_transactions";
    static final String TASK_START = "/internal-api/v2/dorsadex/internal/task/file";

    private final FileUploads fileUploads;
    private final Datastores datastores;
    private final Map<String, Process> processes = new ConcurrentHashMap<>();
    private final Map<String, RunInstance> runs = new ConcurrentHashMap<>();

    BusinessProcesses(FileUploads fileUploads, Datastores datastores) {
        this.fileUploads = fileUploads;
        this.datastores = datastores;
    }

    @Override
    void routes(HttpServer server) {
        server.createContext("/bp-management", route(this::management));
        server.createContext("/bp-instances/", route(this::instances));
        server.createContext(TASK_START, route(this::startTask));
    }

    /**
     * A new task of a campaign, here a business process: it runs on the task's main data (Base64) as
     * its input CSV, and the answer is the run's UUID as plain text. The task comes as JSON, or as XML
     * where the client's REST template has XML support.
     */
    private void startTask(HttpExchange exchange) throws IOException {
        if (is(exchange, "POST", path(exchange))) {
            String contentType = String.valueOf(exchange.getRequestHeaders().getFirst("Content-Type"));
            Map<?, ?> task = contentType.contains("xml") ? new XmlMapper().readValue(exchange.getRequestBody(), Map.class)
                    : readJson(exchange, Map.class);
            byte[] input = Base64.getDecoder().decode(String.valueOf(task.get("mainData")));
            StandInServer.respond(exchange, 200, "text/plain",
                    start(process(String.valueOf(task.get("campaignUuid"))), input).uuid);
        } else {
            notFound(exchange);
        }
    }

    private void management(HttpExchange exchange) throws IOException {
        String[] path = path(exchange);
        if (is(exchange, "POST", path)) {
            String uuid = UUID.randomUUID().toString();
            List<?> steps = readJson(exchange, List.class);
            processes.put(uuid, new Process(steps.stream().map(String::valueOf).collect(Collectors.toList())));
            json(exchange, uuid);
        } else if (is(exchange, "DELETE", path, (String) null)) {
            process(path[0]);
            processes.remove(path[0]);
            noContent(exchange);
        } else {
            notFound(exchange);
        }
    }

    private void instances(HttpExchange exchange) throws IOException {
        String[] path = path(exchange);
        if (is(exchange, "PUT", path, "end")) {
            List<?> uuids = readJson(exchange, List.class);
            uuids.forEach(uuid -> run(String.valueOf(uuid)).end());
            noContent(exchange);
        } else if (is(exchange, "GET", path, (String) null)) {
            boolean expand = "BP_DETAILS".equals(query(exchange, "expand"));
            RunInstance run = runs.get(path[0]);
            json(exchange, run != null ? run.details(expand) : Map.of("uuid", path[0],
                    "definitionUUID", process(path[0]).definitionUuid));
        } else if (is(exchange, "PUT", path, (String) null)) {
            update(process(path[0]), readJson(exchange, Map.class));
            noContent(exchange);
        } else if (is(exchange, "PUT", path, null, "run")) {
            Process process = process(path[0]);
            json(exchange, start(process, process.fileUuid == null ? new byte[0] : fileUploads.file(process.fileUuid)).uuid);
        } else if (is(exchange, "GET", path, null, "children")) {
            json(exchange, run(path[0]).children());
        } else if (is(exchange, "POST", path, null, "final-results")) {
            RunInstance run = run(path[0]);
            Map<String, Object> result = new LinkedHashMap<>();
            result.put("columns", run.columns.stream().map(column -> Map.of("id", column)).collect(Collectors.toList()));
            result.put("records", Map.of("totalElements", run.results().size()));
            json(exchange, result);
        } else if (is(exchange, "POST", path, null, "result-data")) {
            RunInstance run = run(path[0]);
            if (!"CSV".equals(query(exchange, "format"))) {
                StandInServer.respond(exchange, 400, "text/plain", "Only the CSV format is served");
                return;
            }
            List<?> columns = (List<?>) readJson(exchange, Map.class).get("exportColumnIds");
            StandInServer.respond(exchange, 200, "text/csv", run.resultCsv(columns == null ? null
                    : columns.stream().map(String::valueOf).collect(Collectors.toList())));
        } else {
            notFound(exchange);
        }
    }

    private void update(Process process, Map<?, ?> update) {
        List<?> scopes = (List<?>) update.get("updateScopes");
        if (scopes != null && scopes.contains("FILE") && "SAVED_FILE".equals(update.get("fileSource"))) {
            String fileUuid = String.valueOf(update.get("fileUuid"));
            fileUploads.file(fileUuid);
            process.fileUuid = fileUuid;
        }
    }

    private RunInstance start(Process process, byte[] input) throws IOException {
        RunInstance run = new RunInstance(process.definitionUuid, process.steps, input);
        runs.put(run.uuid, run);
        for (Map<String, String> record : run.records) {
            String transactionId = record.get(RunInstance.TRANSACTION_COLUMN);
            Map<String, String> attributes = new LinkedHashMap<>(record);
            attributes.remove(RunInstance.TRANSACTION_COLUMN);
            Map<String, Object> document = Map.of("id", UUID.randomUUID().toString(), "type", "Record",
                    "attributes", attributes);
            Map<String, Object> transaction = Map.of("id", transactionId, "docs", List.of(document));
            datastores.insert(TRANSACTIONS_DATASTORE, Map.of(RunInstance.TRANSACTION_COLUMN, transactionId,
                    "bp_run_id", run.uuid, "transaction_data", MAPPER.writeValueAsString(transaction)));
        }
        return run;
    }

    private Process process(String uuid) {
        return Optional.ofNullable(processes.get(uuid))
                .orElseThrow(() -> new NoSuchElementException("No business process " + uuid));
    }

    private RunInstance run(String uuid) {
        return Optional.ofNullable(runs.get(uuid))
                .orElseThrow(() -> new NoSuchElementException("No business-process run " + uuid));
    }

    private static final class Process {
        final String definitionUuid = UUID.randomUUID().toString();
        final List<String> steps;
        volatile String fileUuid;

        Process(List<String> steps) {
            this.steps = steps;
        }
    }
}
