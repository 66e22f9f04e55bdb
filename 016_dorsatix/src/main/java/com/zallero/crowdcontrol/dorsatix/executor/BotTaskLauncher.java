/*
 * Builds a complete DorsatixTaskInput from the command line and system properties and hands it to
 * LocalDorsatixTaskExecutor. main calls launch, always closes the H2 datastore afterwards, and
 * then prints either the exported rows or the retry time. launch assembles the run, campaign,
 * submission and optional configuration, turns each argument into a data column, and sets the
 * endpoints, the datastore connection and the digital-worker map. botDir and datastoreUrl serve
 * both launch and closeDatastore, so both address the same database file.
 */
package com.zallero.crowdcontrol.dorsatix.executor;

import com.dorsadex.dorsatix.executor.TaskContextConfigurationParameters;
import com.dorsadex.machine.properties.LocalDorsaTixTaskExecutorProperty;
import com.dorsadex.spa.core.execution.api.storage.BotExecutionStorageService;
import com.dorsadex.utils.security.DatabaseProperties;
import com.zallero.crowdcontrol.dorsatix.CampaignDto;
import com.zallero.crowdcontrol.dorsatix.ConfigurationDto;
import com.zallero.crowdcontrol.dorsatix.DorsaTixTaskItem;
import com.zallero.crowdcontrol.dorsatix.HitSubmissionDataItemDto;
import com.zallero.crowdcontrol.dorsatix.HitSubmissionDataItemValueDto;
import com.zallero.crowdcontrol.dorsatix.HitSubmissionDto;
import com.zallero.crowdcontrol.dorsatix.PreviousData;
import com.zallero.crowdcontrol.dorsatix.RunDto;
import com.zallero.crowdcontrol.dorsatix.plugin.export.ExportPluginResult;
import com.zallero.crowdcontrol.dorsatix.pool.ScriptEnginePool;
import com.zallero.crowdcontrol.dorsatix.pool.SeleniumDriverPool;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.time.Instant;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.stream.Collectors;

/**
 * Runs one bot task in this JVM the way a business-process step hands it to a bot: the config
 * {@code configs/main/<name>} from the classpath and one data column per {@code name=value} argument.
 * It prints each exported row as {@code name=value} columns, or the time the task is to be retried.
 * <p>
 * Settings (system properties): {@code bot.dir} holds the H2 datastore file and the working dir
 * (default {@code target/bot}); {@code bot.dw-info.<key>} the digital worker, by default use case
 * "BOT" version "1.0"; {@code bot.root-run} the business-process run; {@code bot.configuration-id} the
 * item's configuration instance; {@code controltower.url}; S3 at {@code s3.url} with {@code s3.access-key}
 * and {@code s3.secret-key}.
 */
public class BotTaskLauncher {

    /**
     * Prefix of the system properties that are copied, without the prefix, into the dwInfo map.
     */
    private static final String DW_INFO = "bot.dw-info.";
    /**
     * Base name of the H2 file in bot.dir; on disk, H2 adds .mv.db to it.
     */
    private static final String DATASTORE = "datastore";

    public static void main(String[] args) throws Exception {
        if (args.length == 0) {
            throw new IllegalArgumentException("Usage: BotTaskLauncher <config name> [name=value ...]");
        }
        DorsaTixTaskOutput output;
        try {
            // The first argument names the config, and the rest, possibly none, become data
            // columns.
            output = launch(args[0], Arrays.copyOfRange(args, 1, args.length));
        } catch (Exception e) {
            throw new IllegalStateException("Bot task " + args[0] + " failed: " + e, e);
        } finally {
            // Runs on success and failure alike, before anything is printed.
            closeDatastore();
        }
        if (output == null) {
            System.out.println("Nothing exported");
        } else if (output.getExportResult() != null) {
            ExportPluginResult export = output.getExportResult();
            // Rows and getVariablesToRemove are read with the same index, so each row is followed
            // by the variables dropped for it, if there are any.
            for (int row = 0; row < export.getRows().size(); row++) {
                System.out.println(export.getRows().get(row).entrySet().stream()
                        .map(column -> column.getKey() + "=" + column.getValue())
                        .collect(Collectors.joining(" ")));
                if (!export.getVariablesToRemove().get(row).isEmpty()) {
                    System.out.println("  the next step no longer gets " + export.getVariablesToRemove().get(row));
                }
            }
        } else {
            // Without an export result, the output carries a release date in epoch milliseconds,
            // which is printed as an instant.
            System.out.println("To be retried at " + Instant.ofEpochMilli(output.getReleaseDate()));
        }
    }

    /**
     * What the task throws is thrown on.
     */
    public static DorsaTixTaskOutput launch(String configName, String... columns) throws Exception {
        // Every launch uses fresh random ids for the run, campaign and submission. Only the root
        // run can be fixed, through bot.root-run.
        RunDto run = new RunDto();
        run.setUuid(UUID.randomUUID().toString());
        run.setRootRunUuid(System.getProperty("bot.root-run", UUID.randomUUID().toString()));
        run.setCampaignName(configName);
        CampaignDto campaign = new CampaignDto();
        campaign.setUuid(UUID.randomUUID().toString());
        campaign.setTitle(configName);
        // Fails here, before the executor exists, if the config is not on the classpath.
        campaign.setMachineConfig(readConfig(configName));
        HitSubmissionDto submission = new HitSubmissionDto();
        submission.setAwsHitId(UUID.randomUUID().toString());
        DorsaTixTaskItem item = new DorsaTixTaskItem();
        item.setRun(run);
        item.setCampaignDto(campaign);
        item.setSubmission(submission);
        // Long.getLong yields null when the property is missing or not a number, and the item then
        // carries no configuration.
        Long configurationId = Long.getLong("bot.configuration-id");
        if (configurationId != null) {
            ConfigurationDto configuration = new ConfigurationDto();
            configuration.setConfigurationId(configurationId);
            item.setConfiguration(configuration);
        }

        HitSubmissionDataItemDto data = new HitSubmissionDataItemDto();
        for (String column : columns) {
            // The limit of 2 keeps later equals signs in the value: note=a=b gives note and a=b.
            // An argument with no equals sign is rejected.
            String[] nameAndValue = column.split("=", 2);
            if (nameAndValue.length < 2) {
                throw new IllegalArgumentException("A data column is given as name=value, not " + column);
            }
            data.getItemValueList().add(new HitSubmissionDataItemValueDto(nameAndValue[0], nameAndValue[1]));
        }
        TaskContextConfigurationParameters parameters = new TaskContextConfigurationParameters();
        // The same URL serves as external and internal host, with empty context paths, so requests
        // go to the root of that host.
        String controlTower = System.getProperty("controltower.url", "http://127.0.0.1:18080");
        parameters.setApplicationHost(controlTower);
        parameters.setInternalApplicationHost(controlTower);
        parameters.setApplicationContextPath("");
        parameters.setInternalApplicationContextPath("");
        parameters.setS3EnpointUrl(System.getProperty("s3.url", "http://127.0.0.1:18083"));
        parameters.setS3AccessKey(System.getProperty("s3.access-key", "bot"));
        parameters.setS3SecretKey(System.getProperty("s3.secret-key", "bot"));
        Path botDir = botDir();
        // The defaults come first, and each bot.dw-info.<key> property then overrides or adds a
        // key. The HashMap copy is needed because Map.of is immutable.
        Map<String, String> dwInfo = new HashMap<>(Map.of("useCaseCode", "BOT", "useCaseVersion", "1.0"));
        System.getProperties().stringPropertyNames().stream().filter(name -> name.startsWith(DW_INFO))
                .forEach(name -> dwInfo.put(name.substring(DW_INFO.length()), System.getProperty(name)));

        DorsatixTaskInput input = new DorsatixTaskInput();
        input.setDorsaTixTaskItem(item);
        input.setCampaign(campaign);
        input.setRun(run);
        input.setHitSubmissionDataItem(data);
        input.setPreviousData(new PreviousData());
        input.setConfigurationParameters(parameters);
        // Uses the same URL as closeDatastore, so the shutdown reaches the database the task wrote
        // to.
        input.setDataStoreProperties(new DatabaseProperties(datastoreUrl(botDir), "sa", ""));
        input.setAuthor(System.getProperty("user.name"));
        input.getContextVariables().put("dwInfo", dwInfo);
        // Fresh pools are made for every launch, and the storage service points the executor at
        // bot.dir.
        return new LocalDorsatixTaskExecutor(new ScriptEnginePool(), new SeleniumDriverPool(),
                new LocalDorsaTixTaskExecutorProperty(), storage(botDir)).executeDorsaTixTask(input);
    }

    private static Path botDir() {
        // A relative bot.dir resolves against the JVM's working directory.
        return Paths.get(System.getProperty("bot.dir", "target/bot")).toAbsolutePath();
    }

    private static String datastoreUrl(Path botDir) {
        // The H2 options set MSSQLServer compatibility, keep identifiers in the case they are
        // written, and use AUTO_SERVER so other processes can open the file while this one holds
        // it.
        return "jdbc:h2:file:" + botDir.resolve(DATASTORE) + ";MODE=MSSQLServer;DATABASE_TO_UPPER=FALSE;AUTO_SERVER=TRUE";
    }

    /**
     * Closes the run's datastore before main returns, so that all that the task wrote is on disk: under
     * mvn exec:java, H2's own close at the JVM's exit comes after the class loader is closed, and fails.
     */
    private static void closeDatastore() throws SQLException {
        Path botDir = botDir();
        // Connecting to a missing file would create an empty database, so the shutdown is sent
        // only when the file exists.
        if (Files.exists(botDir.resolve(DATASTORE + ".mv.db"))) {
            try (Connection datastore = DriverManager.getConnection(datastoreUrl(botDir), "sa", "")) {
                // SHUTDOWN closes the database for every connection and writes it out; this
                // connection is closed afterwards.
                datastore.createStatement().execute("SHUTDOWN");
            }
        }
    }

    private static String readConfig(String configName) throws IOException {
        String resource = "configs/main/" + configName;
        // The resource is looked up through the thread's context class loader. A missing resource
        // gives null, which is turned into the error below.
        try (InputStream config = Thread.currentThread().getContextClassLoader().getResourceAsStream(resource)) {
            if (config == null) {
                throw new IllegalArgumentException("No bot task config " + resource + " on the classpath");
            }
            return new String(config.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    private static BotExecutionStorageService storage(Path botDir) {
        // Only the two directories are supplied: the working dir is bot.dir, and bundles go into
        // its bundles subdirectory.
        return new BotExecutionStorageService() {
            @Override
            public Path getDorsaTixWorkingDir() {
                return botDir;
            }

            @Override
            public Path getBotConfigBundleDir() {
                return botDir.resolve("bundles");
            }
        };
    }
}
