/*
 * A worker test that gets its OrmSupport by parameter injection through JnwTestExtension. The
 * Spring configuration combines the ORM support configuration, the digital worker info read from
 * the test properties, and an in-memory H2 DataSource. The methods run in @Order order, so the
 * second one can show that the table created by the first was dropped after that method.
 */
package com.dorsadex.odf2.extension.example;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import com.dorsadex.jnw.test.junit.JnwTestExtension;
import com.dorsadex.jnw.test.utils.DigitalWorkerInfoProvider;
import com.dorsadex.odf2.extension.Odf2JnwOrmSupportConfiguration;
import com.dorsadex.odf2.junit.OrmSupport;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.dao.DaoManager;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.sql.SQLException;

import javax.sql.DataSource;

import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;
import org.junit.jupiter.api.extension.ExtendWith;
import org.springframework.context.annotation.Bean;
import org.springframework.jdbc.datasource.DriverManagerDataSource;
import org.springframework.test.context.TestPropertySource;
import org.springframework.test.context.junit.jupiter.SpringJUnitConfig;

/**
 * A worker's test on the datastore of its digital worker: each test method gets an {@link OrmSupport},
 * and the tables it creates through it are dropped as soon as the test method has run.
 */
@SpringJUnitConfig({Odf2JnwOrmSupportConfiguration.class, DigitalWorkerInfoProvider.class,
        OrmSupportExampleTest.WorkerDatastore.class})
@TestPropertySource(properties = {"jnw.dw-info.use-case-code=INV", "jnw.dw-info.use-case-version=1.2"})
@ExtendWith(JnwTestExtension.class)
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class OrmSupportExampleTest {

    @Test
    @Order(1)
    void keepsANote(OrmSupport ormSupport) throws SQLException {
        // The table must exist before the DAO writes, and creating it through the support also
        // records it for dropping after this method.
        ormSupport.createTables(Note.class);
        Dao<Note, String> notes = DaoManager.createDao(ormSupport.getConnectionSource(), Note.class);
        notes.create(new Note("Call Ada"));

        // The table name "note" is resolved with code "INV" and version "1.2" from the
        // TestPropertySource, giving "INV_note_v_1_2".
        assertEquals("INV_note_v_1_2", notes.getTableName());
        assertEquals("Call Ada", notes.queryForAll().get(0).text);
    }

    @Test
    @Order(2)
    void findsNoNotesAfterThatTest(OrmSupport ormSupport) throws SQLException {
        // The check uses isTableExists instead of a query, since the table created at order 1 is
        // expected to be gone by now.
        assertFalse(DaoManager.createDao(ormSupport.getConnectionSource(), Note.class).isTableExists());
    }

    // Supplies the DataSource bean; DB_CLOSE_DELAY=-1 keeps the named in-memory database alive
    // between the connections of both tests.
    static class WorkerDatastore {

        @Bean
        DataSource dataSource() {
            return new DriverManagerDataSource(
                    "jdbc:h2:mem:example;MODE=MSSQLServer;DATABASE_TO_UPPER=FALSE;DB_CLOSE_DELAY=-1");
        }
    }

    @DatabaseTable(tableName = "note")
    static class Note {

        /**
         * The text is the primary key, so storing the same text twice in one test would collide.
         */
        @DatabaseField(id = true)
        String text;

        /**
         * ORMLite needs the no-argument constructor to build rows it reads back.
         */
        Note() {
        }

        Note(String text) {
            this.text = text;
        }
    }
}
