/*
 * Runs DatastoreTransactionService and the datastore transaction calls against a private in-memory
 * H2 database through a real engine run. It checks that saved transactions round-trip through
 * save, update and delete, and that rows inserted inside a datastore transaction stay hidden from
 * other connections until commit.
 */
package com.dorsadex.odf.service;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.dorsadex.odf.api.domain.Document;
import com.dorsadex.odf.api.domain.Field;
import com.dorsadex.odf.api.domain.Transaction;
import com.dorsadex.rpa.core.EngineRun;
import com.dorsadex.rpa.core.datastore.DataStoreInsert;
import com.dorsadex.rpa.core.datastore.DataStoreQuery;
import com.dorsadex.rpa.core.plugin.datastore.DatastorePluginDorsatixAdapter;
import com.dorsadex.utils.security.DatabaseProperties;
import com.zallero.crowdcontrol.dorsatix.DorsaTixTaskItem;
import com.zallero.crowdcontrol.dorsatix.RunDto;

import groovy.lang.Binding;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.util.Map;
import java.util.UUID;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.slf4j.LoggerFactory;

class DatastoreTransactionServiceTest {

    /**
     * A random name per test instance isolates the tests; DB_CLOSE_DELAY=-1 keeps the in-memory
     * database alive between connections, so count() can open its own JDBC connection to the same
     * data, and DATABASE_TO_UPPER=FALSE keeps lower-case names such as orders as written.
     */
    private final String url = "jdbc:h2:mem:" + UUID.randomUUID() + ";MODE=MSSQLServer;DATABASE_TO_UPPER=FALSE;DB_CLOSE_DELAY=-1";
    private DatastorePluginDorsatixAdapter adapter;
    private DataStoreInsert insert;

    @BeforeEach
    void startRun() {
        // The run starts with the database properties under dataStoreProperties; each test gets a
        // fresh adapter and an insert that creates stores on first use.
        adapter = new DatastorePluginDorsatixAdapter(EngineRun.start(Map.of("dataStoreProperties",
                new DatabaseProperties(url, "sa", ""))));
        insert = new DataStoreInsert(adapter);
        insert.setCreate(true);
    }

    @Test
    void savesLoadsUpdatesAndDeletesTransactions() {
        RunDto run = new RunDto();
        // The binding's task item carries root run bp-run-1, which saving must record in the
        // bp_run_id column.
        run.setRootRunUuid("bp-run-1");
        DorsaTixTaskItem item = new DorsaTixTaskItem();
        item.setRun(run);
        DataStoreQuery query = new DataStoreQuery(adapter);
        TransactionService service = new DatastoreTransactionService(insert, query,
                LoggerFactory.getLogger(getClass()), new Binding(Map.of("item", item)));
        Transaction transaction = new Transaction();
        // The id contains an apostrophe, so save, byId, update and delete must all cope with a
        // quote in it.
        transaction.setId("O'Neil-1");
        Document document = new Document();
        document.setId("d1");
        document.setExtractedFields(Map.of("total", Field.of("12.50")));
        transaction.getDocs().add(document);

        service.save(transaction);
        // Lombok value equality, so the document and its extracted field must round-trip intact.
        assertEquals(transaction, service.byId("O'Neil-1"));
        assertEquals("bp-run-1", query.executeQuery("_odf_transactions", "select bp_run_id from @this")
                .getSelectResultAsMapRows().get().get(0).get("bp_run_id"));

        // The document is changed in place, and update must write the change over the saved row.
        document.setName("invoice.pdf");
        service.update(transaction);
        assertEquals("invoice.pdf", service.byId("O'Neil-1").getDocs().get(0).getName());

        service.delete("O'Neil-1");
        assertNull(service.byId("O'Neil-1"));
    }

    @Test
    void rowsInsertedInATransactionAppearOnCommit() throws Exception {
        // Inserted before any transaction is begun, so it is visible at once.
        insert.insertRow("orders", Map.of("number", "1"));
        DBTransactionService transactions = new DBTransactionServiceDorsatix(adapter);

        String id = transactions.startTransaction().getId();
        // Inside the transaction the JSON row is not yet visible to count's separate connection,
        // so the count stays 1.
        insert.insertRow("orders", "{\"number\": 2}");
        assertEquals(id, transactions.getTransaction().getId());
        assertEquals(1, count());

        transactions.commitTransaction();
        // After commit both rows are visible and no transaction is open any more.
        assertEquals(2, count());
        assertNull(transactions.getTransaction().getId());
    }

    private int count() throws Exception {
        try (Connection connection = DriverManager.getConnection(url, "sa", "");
             ResultSet rows = connection.createStatement().executeQuery("select count(*) from orders")) {
            assertTrue(rows.next());
            return rows.getInt(1);
        }
    }
}
