/*
 * Exercises the core repositories of one BotRun named "repositories": table names per use case,
 * the parent and child tree of transactions with error marking, joins by key, the OCR cache,
 * monitor state and configuration, and configuration lookup by property name. JUnit builds a new
 * instance for each test method, so each test gets its own BotRun and TransactionRepository from
 * the field initializers. The explicit constructor exists because those initializers can throw
 * checked exceptions, which Java allows only when every constructor declares them. The two helpers
 * create documents bound to a transaction and reduce transactions to UUID sets, so results compare
 * without regard to order.
 */
package com.dorsadex.odf2.core;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.dorsadex.odf2.core.orm.model.DatastoreType;
import com.dorsadex.odf2.core.orm.model.JoinEntity;
import com.dorsadex.odf2.core.orm.model.OdfEntity;
import com.dorsadex.odf2.core.orm.model.Transaction;
import com.dorsadex.odf2.core.orm.model.TransactionStatus;
import com.dorsadex.odf2.core.orm.model.internal.ConfigEntity;
import com.dorsadex.odf2.core.orm.model.internal.OcrCacheEntity;
import com.dorsadex.odf2.core.orm.repository.ConfigRepository;
import com.dorsadex.odf2.core.orm.repository.JoinRepository;
import com.dorsadex.odf2.core.orm.repository.MonitorConfigurationRepository;
import com.dorsadex.odf2.core.orm.repository.MonitorStateRepository;
import com.dorsadex.odf2.core.orm.repository.OcrCacheRepository;
import com.dorsadex.odf2.core.orm.repository.TransactionRepository;
import com.dorsadex.odf2.core.settings.Configuration;
import com.dorsadex.odf2.core.settings.OdfConfigurationItem;
import com.dorsadex.odf2.core.settings.UseCaseSettings;
import com.dorsadex.odf2.core.transaction.TransactionBuilder;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

class RepositoryTest {

    private final BotRun run = new BotRun("repositories");
    private final TransactionRepository transactions = run.instance(TransactionRepository.class);

    RepositoryTest() throws Exception {
    }

    @Test
    void tablesAreNamedForTheUseCase() {
        // The assertions expect the transaction table to carry the use-case code and the version
        // with its dot turned into an underscore ("INV" and "1.2" give "INV_transaction_v_1_2"),
        // while the config table carries only the code.
        assertEquals("INV_transaction_v_1_2", transactions.getDao().getTableName());
        assertEquals("INV_config", run.instance(ConfigRepository.class).getDao().getTableName());
        // Traced through the pattern: "{code}" from "inv.x" becomes "inv_x", "{modelVersion}" is
        // "7" and "{name}" is "document", giving "odf_inv_x_7_document"; the version "2.0" never
        // appears because the pattern has no placeholder for it.
        UseCaseSettings settings = new UseCaseSettings.Builder().code("inv.x").versionAndModelVersion("2.0")
                .modelVersion("7").versionedDatastorePattern("odf_{code}_{modelVersion}_{name}").build();
        assertEquals("odf_inv_x_7_document", DatastoreType.VERSIONED.resolveName(settings, "document"));
    }

    @Test
    void rootTreeAndErrorMarkingFollowParents() {
        TransactionBuilder builder = new TransactionBuilder();
        // Only child and grandchild hang under root, through byParent, so the separately started
        // transaction other must stay out of every tree-based result and keep its status.
        Transaction root = transactions.startNewTransaction();
        Transaction child = transactions.create(builder.byParent(root));
        Transaction grandchild = transactions.create(builder.byParent(child));
        Transaction other = transactions.startNewTransaction();

        // getRootTransaction has to climb two levels, from grandchild through child to root.
        assertEquals(root.getUuid(), transactions.getRootTransaction(grandchild).getUuid());
        // The tree holds the root itself and all its descendants, whereas findByParentTransaction
        // just below returns only the direct child.
        List<Transaction> tree = transactions.findTransactionsTree(root);
        assertEquals(ids(root, child, grandchild), ids(tree.toArray(new Transaction[0])));
        assertEquals(Collections.singletonList(child.getUuid()),
                transactions.findByParentTransaction(root).stream().map(OdfEntity::getUuid).collect(Collectors.toList()));

        // Marking the whole tree puts all three into HAS_ERROR and, as the check on child shows,
        // also sets their end time; other is untouched and stays "INTAKE_IN_PROGRESS".
        transactions.updateStatusToHasError(tree);
        assertEquals(ids(root, child, grandchild), ids(transactions.findByStatus(TransactionStatus.HAS_ERROR)
                .toArray(new Transaction[0])));
        assertNotNull(transactions.getRequiredTransactionById(child.getUuid()).getEndTime());
        assertEquals("INTAKE_IN_PROGRESS", transactions.getRequiredTransactionById(other.getUuid()).getStatus());
    }

    @Test
    void joinsAreFoundAndDeletedByEntityAndByTransaction() {
        BotRun.Documents documents = run.instance(BotRun.Documents.class);
        JoinRepository joins = run.instance(JoinRepository.class);
        Transaction first = transactions.startNewTransaction();
        Transaction second = transactions.startNewTransaction();
        // a and b belong to first and c to second, and all three are joined under the same key
        // "order-1", so findAllByKey sees three rows.
        BotRun.Document a = document(documents, first);
        BotRun.Document b = document(documents, first);
        BotRun.Document c = document(documents, second);
        for (BotRun.Document document : Arrays.asList(a, b, c)) {
            joins.createJoinEntity(document, "order-1");
        }

        assertEquals(3, joins.findAllByKey("order-1").size());
        assertEquals(c.getUuid(), joins.findByEntityUuid(c.getUuid()).get().getEntityId());
        // Deleting by entity removes a's join, and deleting by transaction second removes c's
        // join, which leaves only b's join under "order-1".
        joins.deleteAllByEntities(Collections.singletonList(a));
        joins.deleteAllByTransaction(second);
        assertEquals(Collections.singletonList(b.getUuid()),
                joins.findAllByKey("order-1").stream().map(JoinEntity::getEntityId).collect(Collectors.toList()));
    }

    @Test
    void ocrCacheUpsertsByKey() {
        OcrCacheRepository cache = run.instance(OcrCacheRepository.class);
        // Two writes under "scan.png" leave one row whose value is the later "second"; together
        // with "other.png" the count is 2.
        cache.createOrUpdate(new OcrCacheEntity("scan.png", "first"));
        cache.createOrUpdate(new OcrCacheEntity("scan.png", "second"));
        cache.createOrUpdate(new OcrCacheEntity("other.png", "text"));

        assertEquals(2, cache.count());
        assertEquals("second", cache.get("scan.png").get().getValue());
        cache.delete("scan.png");
        assertFalse(cache.exists("scan.png"));
        cache.deleteAll();
        assertEquals(0, cache.count());
    }

    @Test
    void monitorStateAndConfigurationAreFoundOrCreated() {
        MonitorStateRepository states = run.instance(MonitorStateRepository.class);
        // The second findOrCreateByMonitorId call for "inbox" finds the row the first call
        // created, so both UUIDs match and only one row exists.
        assertEquals(states.findOrCreateByMonitorId("inbox").getUuid(), states.findOrCreateByMonitorId("inbox").getUuid());
        assertEquals(1, states.count());

        MonitorConfigurationRepository configurations = run.instance(MonitorConfigurationRepository.class);
        // When nothing matches, findByMonitorClass returns an unsaved entity with a null UUID
        // rather than null; createOrUpdate persists it, so the next lookup has a UUID and there is
        // one row.
        assertNull(configurations.findByMonitorClass("InboxMonitor").getUuid());
        configurations.createOrUpdate(configurations.findByMonitorClass("InboxMonitor"));
        assertNotNull(configurations.findByMonitorClass("InboxMonitor").getUuid());
        assertEquals(1, configurations.count());
    }

    @Test
    void configurationIsLookedUpByName() {
        // The config row is keyed by the item's property name, which is how
        // getRequiredProperty(OCR_S3_BUCKET) finds "ocr-input"; OCR_CACHE_ENABLED has no row and
        // gives an empty result, and a required name without a row throws OdfException.
        ConfigEntity bucket = new ConfigEntity(OdfConfigurationItem.OCR_S3_BUCKET.getPropertyName());
        bucket.setValue("ocr-input");
        run.instance(ConfigRepository.class).create(bucket);
        Configuration configuration = run.instance(Configuration.class);

        assertEquals("ocr-input", configuration.getRequiredProperty(OdfConfigurationItem.OCR_S3_BUCKET));
        assertFalse(configuration.getProperty(OdfConfigurationItem.OCR_CACHE_ENABLED).isPresent());
        assertThrows(OdfException.class, () -> configuration.getRequiredProperty("missing"));
    }

    /**
     * The document gets its transaction before create, so that deleteAllByTransaction can later
     * match its join through that transaction.
     */
    private static BotRun.Document document(BotRun.Documents documents, Transaction transaction) {
        BotRun.Document document = new BotRun.Document();
        document.setTransaction(transaction);
        return documents.create(document);
    }

    /**
     * A Set makes comparisons ignore the order in which queries return transactions.
     */
    private static Set<Object> ids(Transaction... transactions) {
        return Arrays.stream(transactions).map(OdfEntity::getUuid).collect(Collectors.toSet());
    }
}
