/*
 * Builds one dependency injector from a module graph and runs tasks through it. builder() preloads
 * a fixed set of module classes, and the constructor adds an InjectorModule whose supplier hands
 * out this instance's injector before building the injector from every resolved module. runTask
 * resolves a task and the runner class it names, both through the injector, and runs it. If the
 * runner throws RetryRequiredException, it computes the retry instant from the injected clock,
 * stores it in the scraper context as epoch milliseconds under "releaseDate", logs it and returns
 * an empty output instead of failing.
 */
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
     * The returned builder already holds these modules, so callers add only extra modules or a
     * binding on top.
     */
    public static OdfBuilder builder() {
        return new OdfBuilder()
                .withModules(DatabaseModule.class,
                        TimeModule.class,
                        SettingsModule.class,
                        TransactionModule.class,
                        ServicesModule.class,
                        DorsaTixServicesModule.class,
                        MultidocSupportModule.class);
    }

    public Odf(ModuleGraph moduleGraph) {
        // The module is registered before the injector field is assigned, so it gets a method
        // reference rather than the value; the field is read each time the supplier is called, not
        // now.
        moduleGraph.addModule(new InjectorModule(this::getInjector));
        injector = new Injector(moduleGraph.getAllModules());
    }

    private Injector getInjector() {
        return injector;
    }

    public <T extends OdfTask> OdfTaskOutput runTask(Class<T> taskClass) {
        T odfTask = injector.instance(taskClass);
        // Unchecked cast: the runner class declared by the task is taken to accept this task type,
        // and a mismatch surfaces as a ClassCastException when run is called.
        OdfTaskRunner<T> runner = (OdfTaskRunner<T>) injector.instance(odfTask.getRunnerClass());
        try {
            return OdfTaskOutput.of(runner.run(odfTask));
        } catch (RetryRequiredException e) {
            // The clock, scraper and logger are resolved only on the retry path, so normal runs
            // never create them.
            OdfTime odfTime = injector.instance(OdfTime.class);
            Scraper scraper = injector.instance(Scraper.class);
            Logger logger = injector.instance(Logger.class);

            Duration delayBeforeRetry = e.getDelayBeforeRetry();
            // Example: with the injected clock at 10:00:00Z and a delay of PT5M, retryAt is
            // 10:05:00Z, and its epoch milliseconds go into the scraper context.
            Instant retryAt = Instant.now(odfTime.getClock()).plus(delayBeforeRetry);
            scraper.addVariableToContext("releaseDate", retryAt.toEpochMilli());
            logger.info("{} will be retried in {} (at {})", taskClass.getSimpleName(), delayBeforeRetry, retryAt);

            return OdfTaskOutput.empty();
        }
    }
}
