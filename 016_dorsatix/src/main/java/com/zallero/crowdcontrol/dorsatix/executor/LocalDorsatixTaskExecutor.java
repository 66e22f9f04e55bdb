/*
 * Runs one bot task in-process by building a scraper from the campaign's machine configuration
 * text and executing it. The interface method builds a per-call service registry and script engine
 * configuration, which includes jar files found in the campaign's bundle directory and the
 * resolved runtime classpath. It then borrows a pooled BeanShell engine, creates the scraper and
 * hands it to the Scraper overload. That overload sets HTTP timeouts and the proxy, fills the
 * context with predefined and data variables, runs the scraper, fires finish listeners and turns
 * an export or release-date variable into the output. The thread-local registry carries the
 * registry between the two; the outer finally removes it, posts any collected plugin records,
 * closes idle connections and returns the engine.
 */
package com.zallero.crowdcontrol.dorsatix.executor;

import com.zallero.crowdcontrol.dorsatix.AwsHitAssignmentDto;
import com.zallero.crowdcontrol.dorsatix.BotPluginsExecutionLogDTO;
import com.zallero.crowdcontrol.dorsatix.CampaignDto;
import com.zallero.crowdcontrol.dorsatix.HitSubmissionDataItemDto;
import com.zallero.crowdcontrol.dorsatix.HitSubmissionDataItemValueDto;
import com.zallero.crowdcontrol.dorsatix.PluginExecutionData;
import com.zallero.crowdcontrol.dorsatix.PreviousData;
import com.zallero.crowdcontrol.dorsatix.ProxySettingsDto;
import com.zallero.crowdcontrol.dorsatix.RunDto;
import com.zallero.crowdcontrol.dorsatix.DorsaTixConstants;
import com.zallero.crowdcontrol.dorsatix.DorsaTixTaskItem;
import com.zallero.crowdcontrol.dorsatix.billing.BillingInfoService;
import com.zallero.crowdcontrol.dorsatix.logger.DorsaTixEventAppender;
import com.zallero.crowdcontrol.dorsatix.plugin.datastore.dto.AutomationInfoDto;
import com.zallero.crowdcontrol.dorsatix.plugin.export.ExportPluginResult;
import com.zallero.crowdcontrol.dorsatix.pool.ScriptEnginePool;
import com.zallero.crowdcontrol.dorsatix.pool.SeleniumDriverPool;
import com.zallero.crowdcontrol.dorsatix.util.DorsaTixUtil;
import com.zallero.crowdcontrol.dorsatix.web.IPluginRecordingServiceClient;
import com.zallero.crowdcontrol.dorsatix.web.WebServiceConnectionProperties;
import com.dorsadex.bot.BotTaskServiceRegistry;
import com.dorsadex.machine.properties.LocalDorsaTixTaskExecutorProperty;
import com.dorsadex.service.CachedWebServiceFactory;
import com.dorsadex.spa.core.execution.api.storage.BotExecutionStorageService;
import com.dorsadex.utils.security.Credentials;
import com.dorsadex.utils.security.DatabaseProperties;
import com.dorsadex.dorsatix.executor.TaskContextConfigurationParameters;

import java.io.IOException;
import java.io.StringReader;
import java.nio.file.DirectoryStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.collections4.MapUtils;
import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.HttpConnectionManager;
import org.apache.commons.lang.StringEscapeUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.dorsatix.definition.ScraperConfiguration;
import org.dorsatix.runtime.Scraper;
import org.dorsatix.runtime.ScraperContext;
import org.dorsatix.runtime.scripting.BeanShellScriptEngine;
import org.dorsatix.runtime.scripting.ScriptEngineConfiguration;
import org.dorsatix.runtime.variables.Variable;
import org.xml.sax.InputSource;

@Service("localExecutor")
public class LocalDorsatixTaskExecutor implements IDorsatixTaskExecutor {
    private static final Logger logger = LoggerFactory.getLogger(LocalDorsatixTaskExecutor.class);

    /**
     * Glob handed to Files.newDirectoryStream in extractJarFiles; it matches only names ending in
     * ".jar" directly inside the scanned directory, not in subdirectories.
     */
    private static final String JAR_FILE_FILTER = "*.jar";

    /**
     * Supplies the HTTP timeouts, the script cache settings and the metrics switch, and is itself
     * exposed to scripts under VAR_BOT_EXECUTION_CONFIG.
     */
    private final LocalDorsaTixTaskExecutorProperty localDorsaTixTaskExecutorProperty;

    /**
     * Engines are borrowed once per executeDorsaTixTask(input) call and handed back in its finally
     * block.
     */
    private final ScriptEnginePool scriptEnginePool;
    /**
     * Not called here; it is only placed in the scraper context as "seleniumDriverRegistry".
     */
    private final SeleniumDriverPool seleniumDriverPool;

    /**
     * Source of the working directory, used both as the scraper's working dir and as
     * "workspacePath", and of the bot config bundle root scanned for jars.
     */
    private final BotExecutionStorageService storageService;

    /**
     * SLF4J pattern with one placeholder, filled with the offending variable name by
     * checkReservedVariableUsage.
     */
    private static final String RESERVED_VARIABLE_NAME_WARNING =
        "You use reserved column name(s) '{}' in your input data. "
            + "That can cause unpredictable behaviour (including crashes) and will be forbidden in future versions. "
            + "Please consider renaming column in your data and refactor business processes.";

    /**
     * Instance state rather than a local, one per thread, so tasks run at once on this executor each
     * keep their own. The Scraper overload of executeDorsaTixTask reads it in
     * addPredefinedVariablesToContext and builds one for its own input when none is set.
     */
    private final ThreadLocal<BotTaskServiceRegistry> serviceRegistry = new ThreadLocal<>();

    @Autowired
    public LocalDorsatixTaskExecutor(ScriptEnginePool scriptEnginePool, SeleniumDriverPool seleniumDriverPool,
                                       LocalDorsaTixTaskExecutorProperty localDorsaTixTaskExecutorProperty, BotExecutionStorageService storageService) {
        this.scriptEnginePool = scriptEnginePool;
        this.seleniumDriverPool = seleniumDriverPool;
        this.localDorsaTixTaskExecutorProperty = localDorsaTixTaskExecutorProperty;
        this.storageService = storageService;
    }

    @Override
    public DorsaTixTaskOutput executeDorsaTixTask(DorsatixTaskInput input) throws Exception {
        // Stays null until an engine is borrowed, so the finally block returns only an engine that
        // was actually taken from the pool.
        BeanShellScriptEngine scriptEngine = null;
        DorsaTixTaskItem dorsaTixTaskItem = input.getDorsaTixTaskItem();
        CampaignDto campaign = input.getCampaign();

        // Built before the engine configuration so the registry's services are part of it. While
        // the scraper runs it replaces any registry set before, and it is removed when this call ends.
        BotTaskServiceRegistry registry = initServiceRegistry(input);
        // Classpath order is bundle jars first, then the resolved runtime dependencies.
        // getAdditionalPaths can throw IOException here, before the try, in which case no engine
        // is borrowed and no registry is set.
        ScriptEngineConfiguration scriptEngineConfiguration = new DefaultScriptEngineConfiguration()
                .extendWithServices(registry)
                .withAdditionalClasspaths(getAdditionalPaths(campaign))
                .withAdditionalClasspaths(input.getRuntimeDependencies().getResolvedClasspath())
                .build();

        // Remains null if configuration or construction fails, and the finally block then skips
        // plugin record sending and connection cleanup.
        Scraper scraper = null;
        try {
            // Set inside the try so the finally always clears it; because it is set,
            // addPredefinedVariablesToContext reuses this registry instead of building a second
            // one.
            serviceRegistry.set(registry);
            InputSource inputSource = new InputSource(new StringReader(campaign.getMachineConfig()));

            scriptEngine = scriptEnginePool.getScriptEngine();
            // The runtime config map carries the script cache flag and cache expire time from the
            // properties.
            ScraperConfiguration scraperConfiguration = DorsaTixUtil.createPoolableScraperConfiguration(scriptEngine,
                    inputSource, scriptEngineConfiguration, createScraperRuntimeConfigVariables());

            String workingDir = storageService.getDorsaTixWorkingDir().toString();
            scraper = new Scraper(scraperConfiguration, workingDir);

            return executeDorsaTixTask(scraper, input);
        } catch (Exception e) {
            // Logged only at debug level and rethrown unchanged, so the caller receives the
            // original exception.
            logger.debug(getLoggingPrefix(dorsaTixTaskItem) + "Is not completed because of error. Campaign: " + campaign.getCampaignId(), e);
            throw e;
        } finally {
            // Cleared first, so a thread reused for another task never sees this registry, even if
            // the cleanup steps below throw.
            serviceRegistry.remove();
            if (scraper != null) {
                // Runs whether the inner execution returned or threw, so records gathered before a
                // failure are still posted.
                sendPluginsExecutionRecords(scraper.getContext());
                HttpConnectionManager manager = scraper.getHttpClientManager().getHttpClient().getHttpConnectionManager();
                // An idle timeout of 0 closes every connection that is idle right now.
                manager.closeIdleConnections(0L);
            }
            if (scriptEngine != null) {
                scriptEnginePool.returnScriptEngine(scriptEngine);
            }
        }
    }

    private BotTaskServiceRegistry initServiceRegistry(DorsatixTaskInput input) {
        BotTaskServiceRegistryInitializer serviceRegistryInitializer = new BotTaskServiceRegistryInitializer(
                DorsaTixUtil.createBaseConnectionProperties(input)
        );

        return serviceRegistryInitializer.getServiceRegistry();
    }

    /**
     * Public so a caller can run an already-built scraper. If no registry is set on the current
     * thread, addPredefinedVariablesToContext builds one and extends the engine configuration. The
     * export result is checked before the release date, so when a script sets both, only the
     * export result is returned.
     */
    public DorsaTixTaskOutput executeDorsaTixTask(Scraper scraper, DorsatixTaskInput input) {
        // Rewrites the campaign name on the task item's run in place, so every later reader of
        // that run sees the escaped name.
        DorsaTixTaskItem dorsaTixTaskItem = processTaskItem(input);
        HitSubmissionDataItemDto hitSubmissionDataItem = input.getHitSubmissionDataItem();
        PreviousData previousData = input.getPreviousData();
        CampaignDto campaign = input.getCampaign();
        RunDto run = input.getRun();

        // Timeouts are applied to the scraper's client before any proxy is set on it.
        setDefaultHttpClientParameters(scraper.getHttpClientManager().getHttpClient());
        ProxySettingsDto proxySettings = dorsaTixTaskItem.getProxySettings();
        String runUuid = dorsaTixTaskItem.getRun().getUuid();
        // A proxy is applied only when settings exist and define a server; otherwise the client
        // connects directly.
        if (proxySettings != null && proxySettings.isServerDefined()) {
            logger.debug("Machine run {} uses proxy: {}", runUuid, proxySettings);
            proxyScraper(scraper, proxySettings);
        } else {
            logger.debug("Machine run {} doesn't use proxy", runUuid);
        }

        // Predefined variables go in before the data items, so data columns with reserved names
        // are added after them; checkReservedVariableUsage only warns about such names and does
        // not reject them.
        addPredefinedVariablesToContext(scraper, input);
        ScraperContext context = scraper.getContext();
        // Lets the event appender attach log events raised during execution to this run's context;
        // it is reset to null in the finally below.
        DorsaTixEventAppender.setCurrentContext(context);

        // The order decides which source is added last when a name occurs in both previous answers
        // and submission values: for snapshot-root runs the submission values come last, otherwise
        // the previous answers do.
        if (run.getSnapshotRoot()) {
            putPrevDataItems(scraper, previousData);
            putHitSubmissionDataItemMap(scraper, hitSubmissionDataItem, campaign, run);
        } else {
            putHitSubmissionDataItemMap(scraper, hitSubmissionDataItem, campaign, run);
            putPrevDataItems(scraper, previousData);
        }

        logger.debug("{} Starting scraper for campaign {}", getLoggingPrefix(dorsaTixTaskItem), campaign.getCampaignId());
        try {
            scraper.execute();
        } finally {
            // Listeners fire even when execute throws, and the appender context is cleared
            // afterwards; the scraper's exception then propagates to the caller.
            fireExecutionFinishListener(context);
            DorsaTixEventAppender.setCurrentContext(null);
        }

        logger.debug("{}Scraper has finished execution", getLoggingPrefix(dorsaTixTaskItem));

        // Scripts report their result by setting these context variables; the scraper itself
        // returns nothing.
        Variable exportVariable = context.getVar(DorsaTixConstants.EXPORT_RESULT);
        if (exportVariable != null) {
            ExportPluginResult exportResult = (ExportPluginResult) exportVariable.getWrappedObject();
            AutomationInfoDto automationInfo = dorsaTixTaskItem.getRun().getAutomationInfo();
            return new DorsaTixTaskOutput(exportResult, automationInfo);
        }

        Variable releaseDateVariable = context.getVar(DorsaTixConstants.RELEASE_DATE);
        if (releaseDateVariable != null) {
            DorsaTixTaskOutput res = new DorsaTixTaskOutput();
            // The wrapped object must be a Long, otherwise this cast throws ClassCastException.
            res.setReleaseDate((Long) releaseDateVariable.getWrappedObject());
            return res;
        }
        // Null when the script set neither variable, so callers must handle a null output.
        return null;
    }

    /**
     * Each listener's exception is logged and swallowed, so the remaining listeners still run and
     * no listener error replaces an exception already thrown by the scraper.
     */
    private void fireExecutionFinishListener(ScraperContext context) {
        Variable listenerVar = context.getVar(DorsaTixConstants.VAR_EXECUTION_FINISH_LISTENERS);
        if (listenerVar != null) {
            @SuppressWarnings("unchecked")
            List<BotExecutionFinishListener> listeners = (List<BotExecutionFinishListener>) listenerVar.getWrappedObject();
            for (BotExecutionFinishListener listener : listeners) {
                try {
                    listener.onExecutionFinish(context);
                    logger.debug("Executed listener {}", listener);
                } catch (Exception e) {
                    logger.error("Failed to execute listener {}", listener, e);
                }
            }
        }
    }

    /**
     * Fills the scraper context in a fixed order: datastore properties when present, the task
     * objects, the configuration parameters, the framework hooks, the caller's context variables,
     * the execution config, the metrics map, and finally the service registry, which is also
     * pushed into both script engines.
     */
    private void addPredefinedVariablesToContext(Scraper scraper, DorsatixTaskInput input) {
        DorsaTixTaskItem dorsaTixTaskItem = input.getDorsaTixTaskItem();
        AwsHitAssignmentDto assignment = input.getAssignment();
        HitSubmissionDataItemDto hitSubmissionDataItem = input.getHitSubmissionDataItem();
        PreviousData previousData = input.getPreviousData();
        CampaignDto campaign = input.getCampaign();
        TaskContextConfigurationParameters configurationParameters = input.getConfigurationParameters();
        DatabaseProperties dataStoreProperties = input.getDataStoreProperties();

        // Datastore properties are optional; when absent, no variable under that name is added.
        if (dataStoreProperties != null) {
            scraper.addVariableToContext(DorsaTixConstants.DATASTORE_PROPERTIES, dataStoreProperties);
        }

        scraper.addVariableToContext(DorsaTixConstants.WEB_HARVEST_TASK_ITEM, dorsaTixTaskItem);
        scraper.addVariableToContext(DorsaTixConstants.HIT_SUBMISSION_DATA_ITEM, hitSubmissionDataItem);
        scraper.addVariableToContext(DorsaTixConstants.PREVIOUS_DATA, previousData);
        scraper.addVariableToContext(DorsaTixConstants.ASSIGNMENT, assignment);
        scraper.addVariableToContext(DorsaTixConstants.SOURCE, campaign.getSource());
        scraper.addVariableToContext(DorsaTixConstants.INCLUDED_CONFIGS, input.getIncludedConfigs());

        scraper.addVariableToContext(DorsaTixConstants.APPLICATION_HOST, configurationParameters.getApplicationHost());
        scraper.addVariableToContext(DorsaTixConstants.APPLICATION_CONTEXT_PATH, configurationParameters.getApplicationContextPath());
        scraper.addVariableToContext(DorsaTixConstants.INTERNAL_APPLICATION_HOST, configurationParameters.getInternalApplicationHost());
        scraper.addVariableToContext(DorsaTixConstants.INTERNAL_APPLICATION_CONTEXT_PATH, configurationParameters.getInternalApplicationContextPath());
        scraper.addVariableToContext(DorsaTixConstants.USER_INTERNAL_CREDENTIALS, new Credentials(input.getAuthor(), ""));

        scraper.addVariableToContext(DorsaTixConstants.DORSADEX_ACCESS_KEY, configurationParameters.getDorsadexAccessKey());
        scraper.addVariableToContext(DorsaTixConstants.DORSADEX_SECRET_KEY, configurationParameters.getDorsadexSecretKey());
        scraper.addVariableToContext(DorsaTixConstants.S3_ENDPOINT_URL, configurationParameters.getS3EnpointUrl());
        scraper.addVariableToContext(DorsaTixConstants.S3_ACCESS_KEY, configurationParameters.getS3AccessKey());
        scraper.addVariableToContext(DorsaTixConstants.S3_SECRET_KEY, configurationParameters.getS3SecretKey());
        scraper.addVariableToContext(DorsaTixConstants.S3_SIGNER_TYPE, configurationParameters.getS3SignerType());
        scraper.addVariableToContext(DorsaTixConstants.S3_KEY_MAP, configurationParameters.getS3KeyMap());
        scraper.addVariableToContext(DorsaTixConstants.AUTOMATION_URL, configurationParameters.getAutomationUrl());
        scraper.addVariableToContext(DorsaTixConstants.AUTOMATION_USER, configurationParameters.getAutomationUser());
        scraper.addVariableToContext(DorsaTixConstants.AUTOMATION_PASSWORD, configurationParameters.getAutomationPassword());
        scraper.addVariableToContext(DorsaTixConstants.AUTOML_SERVICES_ENDPOINT, configurationParameters.getAutomlServicesEndpoint());
        scraper.addVariableToContext(DorsaTixConstants.AUTOML_SERVICES_USERNAME, configurationParameters.getAutomlServicesUsername());
        scraper.addVariableToContext(DorsaTixConstants.AUTOML_SERVICES_PASSWORD, configurationParameters.getAutomlServicesPassword());
        scraper.addVariableToContext("seleniumDriverRegistry", seleniumDriverPool);
        scraper.addVariableToContext(DorsaTixConstants.APPLICATION_RESOURCE_URL, configurationParameters.getApplicationResourceUrl());
        scraper.addVariableToContext(DorsaTixConstants.SECURITY_PROVIDER_MAP, configurationParameters.getSecurityProviderMap());
        scraper.addVariableToContext(DorsaTixConstants.RPA_BOT_RELAY_PORT, configurationParameters.getRpaBotRelayPort());
        scraper.addVariableToContext(DorsaTixConstants.RPA_BOT_AGENT_PORT, configurationParameters.getRpaBotAgentPort());
        scraper.addVariableToContext(DorsaTixConstants.RECORDER_IMAGES_BUCKET, configurationParameters.getRecorderImagesBucket());

        scraper.addVariableToContext(DorsaTixConstants.MACHINE_CONFIG_TEXT,
                input.getDorsaTixTaskItem().getCampaignDto().getMachineConfig());
        // The same OCR URL is published under two variable names.
        scraper.addVariableToContext(DorsaTixConstants.VARIABLE_SYSTEM_OCR_API_URL, configurationParameters.getOcrApiUrl());
        scraper.addVariableToContext(DorsaTixConstants.OCR_API_URL, configurationParameters.getOcrApiUrl());
        scraper.addVariableToContext(DorsaTixConstants.OCR_POOLING_INTERVAL, configurationParameters.getOcrCompletionPollingIntervalSeconds());
        scraper.addVariableToContext(DorsaTixConstants.OCR_TIMEOUT_INTERVAL, configurationParameters.getOcrCompletionPollingTimeoutSeconds());
        scraper.addVariableToContext(DorsaTixConstants.JWT_SERVICE, configurationParameters.getJwtService());
        scraper.addVariableToContext(DorsaTixConstants.JWT_TOKEN_REUSE_PERIOD, configurationParameters.getJwtTokenReusePeriodMinutes());
        scraper.addVariableToContext(DorsaTixConstants.WORKSPACE_INTERNAL_HOST, configurationParameters.getWorkspaceApiInternalHost());
        // The new framework generation takes the scraper, the billing service, the workspace and the
        // item's configuration instance from these.
        scraper.addVariableToContext("__scraper", scraper);
        scraper.addVariableToContext("billingService", new BillingInfoService());
        scraper.addVariableToContext("workspacePath", storageService.getDorsaTixWorkingDir().toString());
        if (dorsaTixTaskItem.getConfiguration() != null) {
            scraper.addVariableToContext("instance_configuration", dorsaTixTaskItem.getConfiguration());
        }
        // Caller-supplied variables are added after all built-in ones above.
        input.getContextVariables().forEach(scraper::addVariableToContext);

        scraper.addVariableToContext(DorsaTixConstants.VAR_BOT_EXECUTION_CONFIG, localDorsaTixTaskExecutorProperty);

        if (localDorsaTixTaskExecutorProperty.isCollectExecutionMetrics()) {
            // An empty map that plugins fill during the run; sendPluginsExecutionRecords reads it
            // afterwards. When metrics are off, no map is created here.
            scraper.addVariableToContext(DorsaTixConstants.VAR_PLUGINS_EXECUTIONS_RECORDS, new HashMap<>());
        }
        BotTaskServiceRegistry registry = serviceRegistry.get();
        // Null only when this overload is called without a registry on the thread. The scraper's
        // engine configuration was then built without the registry, so it is rebuilt with the
        // registered service names added as classes.
        if (registry == null) {
            registry = initServiceRegistry(input);
            ScriptEngineConfiguration scriptEngineConfiguration = scraper.getConfiguration().getScriptEngineConfiguration();
            scraper.getConfiguration().setScriptEngineConfiguration(
                    ScriptEngineConfiguration.builder(scriptEngineConfiguration)
                            .withClasses(registry.getRegisteredServicesNames())
                            .build()
            );
        }
        // Both the BeanShell and Groovy engines receive the same registry under one fixed variable
        // name.
        addServiceRegistryToScriptContext(scraper, registry);
    }

    /**
     * Reads only the calling thread's registry; other threads running tasks on this executor keep
     * their own.
     */
    public BotTaskServiceRegistry getServiceRegistry() {
        return serviceRegistry.get();
    }

    /**
     * The value stays on the calling thread until removed; executeDorsaTixTask(input) removes it
     * when it ends, but a direct caller of the Scraper overload must remove it itself.
     */
    public void setServiceRegistry(BotTaskServiceRegistry serviceRegistry) {
        this.serviceRegistry.set(serviceRegistry);
    }

    private void addServiceRegistryToScriptContext(Scraper scraper, BotTaskServiceRegistry serviceRegistry) {
        scraper.getScriptEngine("beanshell").setVariable("dorsadex_bot_task_service_registry", serviceRegistry);
        scraper.getScriptEngine("groovy").setVariable("dorsadex_bot_task_service_registry", serviceRegistry);
    }

    /**
     * Socket timeout, connection-manager wait timeout and connect timeout all come from the
     * properties; idle connections left in the manager are closed before this run starts.
     */
    private void setDefaultHttpClientParameters(HttpClient client) {
        client.getParams().setSoTimeout(localDorsaTixTaskExecutorProperty.getSocketTimeout());
        client.getParams().setConnectionManagerTimeout(localDorsaTixTaskExecutorProperty.getConnectionManagerTimeout());
        HttpConnectionManager httpConnectionManager = client.getHttpConnectionManager();
        httpConnectionManager.closeIdleConnections(0L);
        client.getHttpConnectionManager().getParams().setConnectionTimeout(localDorsaTixTaskExecutorProperty.getConnectionTimeout());
    }

    /**
     * With no port, only the server is passed to setHttpProxy. Proxy credentials are set only when
     * both username and password are non-null.
     */
    private void proxyScraper(Scraper scraper, ProxySettingsDto proxySettings) {
        Integer port = proxySettings.getPort();

        if (port == null) {
            scraper.getHttpClientManager().setHttpProxy(proxySettings.getServer());
        } else {
            scraper.getHttpClientManager().setHttpProxy(proxySettings.getServer(), port);
        }

        if (proxySettings.getUsername() != null && proxySettings.getPassword() != null) {
            scraper.getHttpClientManager().setHttpProxyCredentials(proxySettings.getUsername(), proxySettings.getPassword(), null, null);
        }
    }

    /**
     * Each submission value is added under its mapped name when the run's mapping for this
     * campaign has one. For example, with mapping {"col_a" -> "url"}, a value named "col_a" is
     * added as "url", while "col_b" stays "col_b".
     */
    private void putHitSubmissionDataItemMap(Scraper scraper, HitSubmissionDataItemDto hitSubmissionDataItem, CampaignDto campaign, RunDto run) {
        List<HitSubmissionDataItemValueDto> values = hitSubmissionDataItem.getItemValueList();

        //mapping
        String campaignUuid = campaign.getUuid();
        // The returned outer map must be non-null, since get is called on it directly.
        Map<String, Map<String, String>> mapping = run.getCampaignMapping(campaignUuid);
        // No entry for this campaign yields null, which getNameFromMappingMap treats as "keep the
        // original names".
        Map<String, String> mappingMap = mapping.get(campaignUuid);

        for (HitSubmissionDataItemValueDto value : values) {
            String valueName = value.getName();
            String nameFromMappingMap = getNameFromMappingMap(mappingMap, valueName);
            checkReservedVariableUsage(scraper, nameFromMappingMap);
            scraper.addVariableToContext(nameFromMappingMap, value.getValue());
        }
    }

    /**
     * The name is checked against the reserved constants and only a warning is written to the
     * run's own logger, so the variable is still added and the process keeps running.
     */
    private void checkReservedVariableUsage(Scraper scraper, String variableName) {
        // warn users and don't crash their processes that use reserved column names
        if (DorsaTixConstants.matchConstant(variableName)) {
            // Assumes the context's LOG variable holds an SLF4J Logger; any other type fails this
            // cast.
            Logger log = (Logger) scraper.getContext().get(DorsaTixConstants.LOG);
            log.warn(RESERVED_VARIABLE_NAME_WARNING, variableName);
        }
    }

    /**
     * One answer is added as a plain string, several as the whole list, and an empty list adds
     * nothing, though its key is still checked. For example, {"color":["red"]} gives "red",
     * {"tags":["a","b"]} gives the list, and {"x":[]} gives nothing.
     */
    private void putPrevDataItems(Scraper scraper, PreviousData prevData) {
        Map<String, List<String>> approvedAnswers = prevData.getApprovedAnswers();
        for (Map.Entry<String, List<String>> entry : approvedAnswers.entrySet()) {
            String key = entry.getKey();
            checkReservedVariableUsage(scraper, key);

            List<String> answers = entry.getValue();
            if (answers.size() == 1) {
                scraper.addVariableToContext(key, answers.get(0));
            } else if (answers.size() > 1) {
                scraper.addVariableToContext(key, answers);
            }
        }
    }

    /**
     * Falls back to the original name both when there is no mapping and when the mapping has no
     * entry for this name.
     */
    private String getNameFromMappingMap(Map<String, String> mappingMap, String valueName) {

        if (mappingMap == null) {
            return valueName;
        }

        String mappedName = mappingMap.get(valueName);

        if (mappedName != null) {
            return mappedName;
        }

        return valueName;
    }

    private String getLoggingPrefix(DorsaTixTaskItem dorsaTixTaskItem) {
        // Produces, for example, "{Task Id: 42} " with a trailing space, so the message can follow
        // directly.
        return "{Task Id: " + dorsaTixTaskItem.getSubmission().getAwsHitId() + "} ";
    }

    /**
     * Splits the campaign's value on ':' and uses the first three parts as group, artifact and
     * version, with dots in the group becoming directories. For example, "org.example:bot:1.2"
     * gives <bundle root>/org/example/bot/1.2. A value with fewer than three parts throws
     * ArrayIndexOutOfBoundsException, and parts after the third are ignored.
     */
    private List<String> getAdditionalPaths(CampaignDto campaign) throws IOException {
        if (campaign.getMachineConfigGavc() != null) {
            String[] gavc = campaign.getMachineConfigGavc().split(":");
            String groupPart = gavc[0].replace(".", "/");
            String artifactPart = gavc[1];
            String versionPart = gavc[2];
            String checksum = campaign.getBotConfigBundleChecksum();

            Path rootBcbDir = storageService.getBotConfigBundleDir();
            Path bundleDir = Paths.get(groupPart, artifactPart, versionPart);
            // normalize collapses "." and ".." segments in the joined path.
            Path libDirPath = rootBcbDir.resolve(bundleDir).normalize();

            // If a subdirectory named after the checksum exists, its jars are used; otherwise jars
            // directly in the version directory are used. A missing directory gives an empty list.
            if (libDirPath.toFile().exists()) {
                Path checksumPath = libDirPath.resolve(checksum);
                if (checksumPath.toFile().exists()) {
                    return extractJarFiles(checksumPath);
                }
                return extractJarFiles(libDirPath);
            }
        }

        return Collections.emptyList();
    }

    private List<String> extractJarFiles(Path libDirPath) throws IOException {
        List<String> additionalPaths = new ArrayList<>();
        // The stream is closed by try-with-resources; directory stream order is unspecified, so
        // the classpath entries are not sorted.
        try (DirectoryStream<Path> paths = Files.newDirectoryStream(libDirPath, JAR_FILE_FILTER)) {
            paths.forEach(childPath -> additionalPaths.add(childPath.toString()));
        }
        return additionalPaths;
    }

    /**
     * A new map on each call, passed to createPoolableScraperConfiguration with the script cache
     * flag and expire time.
     */
    private Map<String, Object> createScraperRuntimeConfigVariables() {
        Map<String, Object> result = new HashMap<>();
        result.put("cacheableScript", localDorsaTixTaskExecutorProperty.isScriptsCacheAvaliable());
        result.put("cacheExpireTime", localDorsaTixTaskExecutorProperty.getCacheExpireTime());

        return result;
    }

    private DorsaTixTaskItem processTaskItem(DorsatixTaskInput input) {
        DorsaTixTaskItem dorsaTixTaskItem = input.getDorsaTixTaskItem();
        String campaignName = dorsaTixTaskItem.getRun().getCampaignName();
        // escapeSql doubles single quotes, so "O'Neil" becomes "O''Neil".
        String escapedCampaignName = StringEscapeUtils.escapeSql(campaignName);
        dorsaTixTaskItem.getRun().setCampaignName(escapedCampaignName);

        return dorsaTixTaskItem;
    }

    /**
     * Sends nothing when the records map is absent or empty. Otherwise all records go in one DTO
     * through a cached client built from the context's connection properties. A send failure is
     * logged and swallowed, so this finally-block step never replaces the task's own result or
     * exception.
     */
    private void sendPluginsExecutionRecords(ScraperContext context) {
        @SuppressWarnings("unchecked")
        Map<String, PluginExecutionData> pluginsTracking = (Map<String, PluginExecutionData>) DorsaTixUtil.getTypedPropertyValue(context,
                DorsaTixConstants.VAR_PLUGINS_EXECUTIONS_RECORDS);
        if (MapUtils.isNotEmpty(pluginsTracking)) {
            WebServiceConnectionProperties connectionProperties = DorsaTixUtil.createBaseConnectionProperties(context);
            IPluginRecordingServiceClient clientService = CachedWebServiceFactory.getInstance()
                    .getOrCreatePluginRecordingServiceClient(connectionProperties);
            // Only the map values are sent; their keys are dropped.
            List<PluginExecutionData> pluginsRecords = new ArrayList<>(pluginsTracking.values());
            BotPluginsExecutionLogDTO pluginsExecutionsDto = new BotPluginsExecutionLogDTO.Builder()
                    .pluginExecutionData(pluginsRecords)
                    .build();
            try {
                clientService.sendPluginExecutionData(pluginsExecutionsDto);
            } catch (Exception exc) {
                logger.error("Exception during plugins execution logging", exc);
            }
        }
    }
}
