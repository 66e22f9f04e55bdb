package com.dorsadex.odf2.core;

import com.dorsadex.odf2.core.cdi.Injector;
import com.dorsadex.odf2.core.cdi.InjectorModule;
import com.dorsadex.odf2.core.cdi.ModuleGraph;
import com.dorsadex.odf2.core.orm.DatabaseModule;
import com.dorsadex.odf2.core.service.ServicesModule;
import com.dorsadex.odf2.core.settings.SettingsModule;
import com.dorsadex.odf2.core.task.OdfTask;
import com.dorsadex.odf2.core.task.OdfTaskRunner;
import com.dorsadex.odf2.core.time.OdfTime;
import com.dorsadex.odf2.core.time.TimeModule;
import com.dorsadex.odf2.core.transaction.RetryRequiredException;
import com.dorsadex.odf2.core.transaction.TransactionModule;
import com.dorsadex.odf2.core.dorsatix.service.DorsaTixServicesModule;
import com.dorsadex.odf2.core.dorsatix.service.multidoc.MultidocSupportModule;

import java.time.Duration;
import java.time.Instant;

import org.slf4j.Logger;
import org.dorsatix.runtime.Scraper;

public class Odf {

    private final Injector injector;

    /**
     * Preloaded with the core modules. Callers add task-specific modules on top.
     */
    public static OdfBuilder builder() {
        return new OdfBuilder().withModules(
                DatabaseModule.class,
                TimeModule.class,
                SettingsModule.class,
                TransactionModule.class,
                ServicesModule.class,
                DorsaTixServicesModule.class,
                MultidocSupportModule.class
        );
    }

    /**
     * The injector module gets a method reference rather than the injector, because the injector
     * is built afterwards from the same graph, including this module.
     */
    public Odf(ModuleGraph moduleGraph) {
        moduleGraph.addModule(new InjectorModule(this::getInjector));
        injector = new Injector(moduleGraph.getAllModules());
    }

    private Injector getInjector() {
        return injector;
    }

    /**
     * Runs an ODF task of a given class
     * <p>
     * Task must have a @Inject-annotated constructor that receives all dependencies of task. This constructor will be
     * used by Feather DI as an entry point for object creation.
     *
     * @param taskClass task class
     * @param <T>       task type
     * @return task output, that represents the result produced by a task, if any
     * @see com.dorsadex.odf2.core.task.OdfTask
     */
    @SuppressWarnings("unchecked")
    public <T extends OdfTask> OdfTaskOutput runTask(Class<T> taskClass) {
        // The task is created first because the runner class is obtained from the task instance.
        T task = injector.instance(taskClass);
        OdfTaskRunner<T> runner = (OdfTaskRunner<T>) injector.instance(task.getRunnerClass());
        try {
            return OdfTaskOutput.of(runner.run(task));
        } catch (RetryRequiredException e) {
            OdfTime time = injector.instance(OdfTime.class);
            Scraper scraper = injector.instance(Scraper.class);
            Logger log = injector.instance(Logger.class);
            Duration retryAfter = e.getDelayBeforeRetry();
            Instant retryAt = Instant.now(time.getClock()).plus(retryAfter);
            scraper.addVariableToContext("releaseDate", retryAt.toEpochMilli());
            log.info("{} will be retried in {} (at {})", taskClass.getSimpleName(), retryAfter, retryAt);
            return OdfTaskOutput.empty();
        }
    }
}
