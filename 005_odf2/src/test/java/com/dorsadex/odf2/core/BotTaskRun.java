/*
 * A test harness that sets up a bot run in memory and runs one task class through Odf. with() puts
 * each value both into the scraper's context and into a Groovy binding. output() builds Odf with
 * that binding and the modules from the task's Requires annotation, and run() returns the first
 * result row. instance() builds a single object the same way, for tests that need a service rather
 * than a task run.
 */
package com.dorsadex.odf2.core;

import com.dorsadex.odf2.core.cdi.Injector;
import com.dorsadex.odf2.core.cdi.OdfModule;
import com.dorsadex.odf2.core.cdi.Requires;
import com.dorsadex.odf2.core.dorsatix.TaskVariable;
import com.dorsadex.odf2.core.task.OdfTask;
import com.dorsadex.odf2.transaction.model.Transaction;
import com.dorsadex.utils.security.DatabaseProperties;
import com.zallero.crowdcontrol.dorsatix.CampaignDto;
import com.zallero.crowdcontrol.dorsatix.DorsaTixTaskItem;
import com.zallero.crowdcontrol.dorsatix.RunDto;

import groovy.lang.Binding;

import java.io.IOException;
import java.io.StringReader;
import java.nio.file.Files;
import java.util.Map;
import java.util.UUID;

import org.dorsatix.definition.ScraperConfiguration;
import org.dorsatix.runtime.Scraper;
import org.dorsatix.runtime.scripting.BeanShellScriptEngine;
import org.xml.sax.InputSource;

/**
 * One bot run of a new-generation task over an H2 datastore: a scraper whose context holds what the
 * executor puts in it, and the script binding the engine makes of that context.
 */
public class BotTaskRun {

    public final Scraper scraper;
    public final Binding binding = new Binding();

    public BotTaskRun(String database) throws IOException {
        // A minimal '<config/>' configuration is enough for a context, and each run works in its
        // own new temporary directory.
        scraper = new Scraper(new ScraperConfiguration(new InputSource(new StringReader("<config/>")),
                new BeanShellScriptEngine()), Files.createTempDirectory("bot").toString());
        RunDto run = new RunDto();
        run.setUuid(UUID.randomUUID().toString());
        run.setRootRunUuid(UUID.randomUUID().toString());
        DorsaTixTaskItem item = new DorsaTixTaskItem();
        item.setRun(run);
        item.setCampaignDto(new CampaignDto());
        with("item", item).with("__scraper", scraper)
                .with("dwInfo", Map.of("useCaseCode", "INV", "useCaseVersion", "1.2"))
                .with("dataStoreProperties", new DatabaseProperties("jdbc:h2:mem:" + database
                        + ";MODE=MSSQLServer;DATABASE_TO_UPPER=FALSE;DB_CLOSE_DELAY=-1", "sa", ""));
    }

    /**
     * The engine hands context variables to the script wrapped, as Variables.
     */
    public BotTaskRun with(String name, Object value) {
        scraper.addVariableToContext(name, value);
        // The binding takes the value back from the context, so it holds the same wrapped Variable
        // the script would see, not the raw object; the context must therefore be set first.
        binding.setVariable(name, scraper.getContext().getVar(name));
        return this;
    }

    public BotTaskRun on(Transaction transaction) {
        return with(TaskVariable.TRANSACTION_ID.toString(), transaction.getUuid().toString())
                .with(TaskVariable.TRANSACTION_STATUS.toString(), transaction.getStatus());
    }

    /**
     * As the bot task's script runs it: with the modules the task requires.
     */
    public Map<String, String> run(Class<? extends OdfTask> task) {
        // Only the first row is returned; an output with no rows throws IndexOutOfBoundsException.
        return output(task).getResults().get(0).getColumns();
    }

    public OdfTaskOutput output(Class<? extends OdfTask> task) {
        return builder(task).build().runTask(task);
    }

    /**
     * An object as a run with these modules makes it.
     */
    @SafeVarargs
    public final <T> T instance(Class<T> type, Class<? extends OdfModule>... modules) {
        return new Injector(Odf.builder().withBinding(binding).withModules(modules).moduleGraph.getAllModules())
                .instance(type);
    }

    private OdfBuilder builder(Class<?> task) {
        OdfBuilder builder = Odf.builder().withBinding(binding);
        Requires requires = task.getAnnotation(Requires.class);
        // A task class without Requires gets no extra modules.
        return requires == null ? builder : builder.withModules(requires.value());
    }
}
