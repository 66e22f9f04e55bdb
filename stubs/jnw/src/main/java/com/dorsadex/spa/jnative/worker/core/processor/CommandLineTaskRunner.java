package com.dorsadex.spa.jnative.worker.core.processor;

import com.dorsadex.spa.jnative.worker.core.api.TaskInputContext;
import com.dorsadex.spa.jnative.worker.core.api.TaskInputData;
import com.dorsadex.spa.jnative.worker.core.api.TaskOutputData;
import com.dorsadex.spa.jnative.worker.core.api.context.DigitalWorkerInfo;
import com.dorsadex.spa.jnative.worker.core.task.ITaskProcessor;
import com.dorsadex.spa.jnative.worker.core.task.TaskProcessor;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.File;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.ObjectProvider;
import org.springframework.boot.ApplicationArguments;
import org.springframework.boot.ApplicationRunner;
import org.springframework.boot.context.properties.bind.Binder;
import org.springframework.core.env.Environment;
import org.springframework.stereotype.Component;

/**
 * Stand-in: the worker core's task intake. Instead of taking tasks from the platform, the worker
 * processes the one task its command line names, {@code --task=<processor id> --input=<json file>},
 * prints each output row as one line of JSON (or the delay after which the task asks to be processed
 * again) and ends. The fields of the input file's JSON object are the task's values; several
 * {@code --input} files are merged in order, the way the platform hands upstream values on. The
 * digital worker of the task's context comes from the settings {@code jnw.dw-info.*}.
 */
@Component
public class CommandLineTaskRunner implements ApplicationRunner, ITaskContextHolder {

    private static final Logger logger = LoggerFactory.getLogger(CommandLineTaskRunner.class);
    private static final ObjectMapper MAPPER = new ObjectMapper();

    private final ObjectProvider<ITaskProcessor> processors;
    private final ThreadLocal<TaskInputContext> context = new ThreadLocal<>();
    private final Environment environment;

    /**
     * The processors are looked up when the task runs, so that a processor may use this holder.
     */
    public CommandLineTaskRunner(ObjectProvider<ITaskProcessor> processors, Environment environment) {
        this.processors = processors;
        this.environment = environment;
    }

    @Override
    public void run(ApplicationArguments args) throws Exception {
        if (!args.containsOption("task")) {
            logger.info("No --task given, the worker has nothing to process");
            return;
        }
        String id = args.getOptionValues("task").get(0);
        ITaskProcessor processor = processors.stream()
            .filter(candidate -> candidate.getClass().getAnnotation(TaskProcessor.class).id().equals(id))
            .findFirst()
            .orElseThrow(() -> new IllegalArgumentException("No task processor has the id " + id));
        Map<String, JsonNode> values = new LinkedHashMap<>();
        for (String input : Optional.ofNullable(args.getOptionValues("input")).orElse(Collections.emptyList())) {
            MAPPER.readTree(new File(input)).fields().forEachRemaining(field -> values.put(field.getKey(), field.getValue()));
        }
        DigitalWorkerInfo dwInfo = Binder.get(environment).bind("jnw.dw-info", DigitalWorkerInfo.class).orElse(null);

        context.set(new TaskInputContext(dwInfo));
        TaskOutputData output;
        try {
            output = processor.process(new TaskInputData(values));
        } finally {
            context.remove();
        }
        if (output.getReprocessAfter() != null) {
            System.out.printf("Task %s asks to be processed again after %d s%n", id, output.getReprocessAfter());
        }
        for (Map<String, JsonNode> row : output.getRows()) {
            System.out.println(MAPPER.writeValueAsString(row));
        }
    }

    @Override
    public TaskInputContext getContext() {
        return context.get();
    }
}
