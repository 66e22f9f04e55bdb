/*
 * Starts a minimal Spring Boot worker with auto-configuration and an in-memory H2 datasource,
 * whose only declared bean is an ITaskContextHolder reading a static AtomicReference. Each test
 * sets that reference to the task context it wants, then calls newConnectionSource on the
 * auto-configured ConnectionSourceProvider. One test checks table naming from the task's
 * DigitalWorkerInfo, the other checks the failure when there is none.
 */
package com.dorsadex.odf2.jnw.datastores;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.dorsadex.odf2.core.orm.model.Datastore;
import com.dorsadex.odf2.core.orm.model.DatastoreType;
import com.dorsadex.spa.jnative.worker.core.api.TaskInputContext;
import com.dorsadex.spa.jnative.worker.core.api.context.DigitalWorkerInfo;
import com.dorsadex.spa.jnative.worker.core.processor.ITaskContextHolder;
import com.j256.ormlite.dao.DaoManager;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.DatabaseTable;

import java.util.concurrent.atomic.AtomicReference;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.springframework.boot.SpringBootConfiguration;
import org.springframework.boot.autoconfigure.EnableAutoConfiguration;
import org.springframework.boot.builder.SpringApplicationBuilder;
import org.springframework.context.ConfigurableApplicationContext;
import org.springframework.context.annotation.Bean;

/**
 * A worker app that declares no datastore gets the provider from the auto-configuration.
 */
class OdfDatastoresForJnwAutoConfigurationTest {

    /**
     * Static so that the holder bean, built once for the application, sees each test's current
     * value.
     */
    private static final AtomicReference<TaskInputContext> task = new AtomicReference<>();
    private static ConfigurableApplicationContext worker;

    @BeforeAll
    static void start() {
        worker = new SpringApplicationBuilder(Worker.class)
                .run("--spring.datasource.url=jdbc:h2:mem:worker;MODE=MSSQLServer;DATABASE_TO_UPPER=FALSE");
    }

    @AfterAll
    static void stop() {
        worker.close();
    }

    @Test
    void namesTheTablesForTheUseCaseOfTheTask() throws Exception {
        DigitalWorkerInfo dwInfo = new DigitalWorkerInfo();
        dwInfo.setUseCaseCode("INV");
        dwInfo.setUseCaseVersion("1.2");
        // The versioned Note table gets "INV_note_v_1_2" from code and version, and the
        // non-versioned pattern turns Contact's "contact" into "INV_shared_contact".
        dwInfo.setNonVersionedDataStoreNamePattern("{code}_shared_{name}");
        task.set(new TaskInputContext(dwInfo));

        ConnectionSource connectionSource = worker.getBean(ConnectionSourceProvider.class).newConnectionSource();
        assertEquals("INV_note_v_1_2", DaoManager.createDao(connectionSource, Note.class).getTableName());
        assertEquals("INV_shared_contact", DaoManager.createDao(connectionSource, Contact.class).getTableName());
    }

    @Test
    void failsOutsideATaskOfADigitalWorker() {
        ConnectionSourceProvider provider = worker.getBean(ConnectionSourceProvider.class);
        // A missing context and a context without DigitalWorkerInfo must both throw
        // IllegalStateException.
        task.set(null);
        assertThrows(IllegalStateException.class, provider::newConnectionSource);
        task.set(new TaskInputContext(null));
        assertThrows(IllegalStateException.class, provider::newConnectionSource);
    }

    @SpringBootConfiguration
    @EnableAutoConfiguration
    static class Worker {

        @Bean
        ITaskContextHolder taskContextHolder() {
            // The method reference reads the AtomicReference on every call, not once at startup,
            // so later task.set calls take effect.
            return task::get;
        }
    }

    @DatabaseTable(tableName = "note")
    static class Note {
        @DatabaseField(id = true)
        String id;
    }

    @Datastore(type = DatastoreType.NON_VERSIONED)
    @DatabaseTable(tableName = "contact")
    static class Contact {
        @DatabaseField(id = true)
        String id;
    }
}
