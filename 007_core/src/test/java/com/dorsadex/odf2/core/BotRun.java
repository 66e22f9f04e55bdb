/*
 * Builds a scraper and a Groovy Binding the way a bot run holds them, then builds Odf or an
 * Injector from that binding. with puts each variable into the scraper context and copies the
 * context's wrapper into the binding, so both stay in step. Runs created with the same database
 * name share one in-memory H2 database, because DB_CLOSE_DELAY=-1 keeps it alive, so data written
 * through one run is seen by another.
 */
package com.dorsadex.odf2.core;

import com.dorsadex.odf2.core.cdi.Injector;
import com.dorsadex.odf2.core.cdi.OdfModule;
import com.dorsadex.odf2.core.orm.DatabaseModule;
import com.dorsadex.odf2.core.orm.model.BusinessEntity;
import com.dorsadex.odf2.core.orm.repository.TransactionalEntityRepository;
import com.dorsadex.odf2.core.task.OdfTask;
import com.dorsadex.utils.security.DatabaseProperties;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.DatabaseTable;
import com.zallero.crowdcontrol.dorsatix.CampaignDto;
import com.zallero.crowdcontrol.dorsatix.DorsaTixTaskItem;
import com.zallero.crowdcontrol.dorsatix.RunDto;

import groovy.lang.Binding;

import java.io.StringReader;
import java.nio.file.Files;
import java.sql.SQLException;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import javax.inject.Singleton;

import org.codejargon.feather.Provides;
import org.dorsatix.definition.ScraperConfiguration;
import org.dorsatix.runtime.Scraper;
import org.dorsatix.runtime.scripting.BeanShellScriptEngine;
import org.xml.sax.InputSource;

/**
 * One bot run over a shared H2 datastore: a scraper whose context holds what the executor puts in it,
 * and the script binding the engine makes of that context.
 */
public class BotRun {

    /**
     * Static, so every BotRun in the test JVM shares one root run id, and stage logs can be
     * checked against it.
     */
    static final String ROOT_RUN_UUID = UUID.randomUUID().toString();

    final Scraper scraper;
    final Binding binding = new Binding();
    /**
     * Built on the first instance call and reused afterwards, so Singleton objects are shared
     * between later instance calls on the same run.
     */
    private Injector injector;

    BotRun(String database) throws Exception {
        // The configuration is empty; the scraper serves for its context and a fresh temporary
        // working directory.
        scraper = new Scraper(new ScraperConfiguration(new InputSource(new StringReader("<config/>")), new BeanShellScriptEngine()),
                Files.createTempDirectory("bot").toString());
        // Copies the engine's own context objects into the binding, where a script would see them.
        for (String engineVariable : new String[]{"sys", "log", "http"}) {
            binding.setVariable(engineVariable, scraper.getContext().get(engineVariable));
        }
        // Each run gets a fresh id of its own, while its root id is the shared constant.
        RunDto run = new RunDto();
        run.setUuid(UUID.randomUUID().toString());
        run.setRootRunUuid(ROOT_RUN_UUID);
        DorsaTixTaskItem item = new DorsaTixTaskItem();
        item.setRun(run);
        item.setCampaignDto(new CampaignDto());
        Map<String, String> dwInfo = new HashMap<>();
        // These values match the INV prefix and the 1_2 suffix of the stage-log table that OdfTest
        // queries.
        dwInfo.put("useCaseCode", "INV");
        dwInfo.put("useCaseVersion", "1.2");
        // MODE=MSSQLServer makes H2 accept SQL Server syntax, and DATABASE_TO_UPPER=FALSE keeps
        // identifiers as written. DB_CLOSE_DELAY=-1 keeps the memory database alive after its last
        // connection closes.
        with("item", item).with("securityProviderMap", new HashMap<>()).with("dwInfo", dwInfo)
                .with("dataStoreProperties", new DatabaseProperties(
                        "jdbc:h2:mem:" + database + ";MODE=MSSQLServer;DATABASE_TO_UPPER=FALSE;DB_CLOSE_DELAY=-1", "sa", ""));
    }

    /**
     * The engine hands context variables to the script wrapped, as Variables.
     */
    BotRun with(String name, Object value) {
        scraper.addVariableToContext(name, value);
        // The binding receives the wrapper read back from the context, not the raw value. This is
        // why OdfTest unwraps releaseDate with getWrappedObject.
        binding.setVariable(name, scraper.getContext().getVar(name));
        return this;
    }

    OdfTaskOutput run(Class<? extends OdfTask> task) {
        // Each call builds a new Odf from the binding, with DocumentModule added so that tasks can
        // inject Documents.
        return Odf.builder().withBinding(binding).withModules(new DocumentModule()).build().runTask(task);
    }

    /**
     * An object as the run's modules make it.
     */
    <T> T instance(Class<T> type) {
        if (injector == null) {
            OdfBuilder builder = Odf.builder().withBinding(binding).withModules(new DocumentModule());
            // Uses the builder's module graph directly, without running a task, so objects come
            // out as a task would receive them.
            injector = new Injector(builder.moduleGraph.getAllModules());
        }
        return injector.instance(type);
    }

    @DatabaseTable(tableName = "document")
    public static class Document extends BusinessEntity {
    }

    public static class Documents extends TransactionalEntityRepository<Document> {
        Documents(ConnectionSource connectionSource) throws SQLException {
            super(connectionSource, Document.class);
        }
    }

    public static class DocumentModule implements OdfModule {
        @Provides
        @Singleton
        public Documents documents(ConnectionSource connectionSource) throws SQLException {
            // Creates the document table if it is missing, before the repository is built. As a
            // Singleton, this happens once per injector.
            DatabaseModule.createMissingTables(connectionSource, Collections.singletonList(Document.class));
            return new Documents(connectionSource);
        }
    }
}
