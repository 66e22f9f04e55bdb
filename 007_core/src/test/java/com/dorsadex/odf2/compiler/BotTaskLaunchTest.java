/*
 * Runs GreetingTask through BotTaskLauncher, the entry point a bot uses. The tests check the
 * exported row, the life of the datastore lock file, and the failure and retry paths. All launches
 * keep their datastore under one temporary bot directory, fixed once for the whole class.
 */
package com.dorsadex.odf2.compiler;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.dorsadex.odf2.core.OdfException;
import com.zallero.crowdcontrol.dorsatix.executor.BotTaskLauncher;
import com.zallero.crowdcontrol.dorsatix.executor.DorsaTixTaskOutput;
import com.zallero.crowdcontrol.dorsatix.plugin.export.ExportPluginResult;

import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * GreetingTask's config, written by the processor when the test sources were compiled, run as a bot runs it.
 */
class BotTaskLaunchTest {

    /**
     * Static, so every test in the class uses the same folder, and the lock file checked in one
     * test lives where the other launches write.
     */
    @TempDir
    static Path botDir;

    @BeforeAll
    static void datastore() {
        // Set before any launch, so that the datastore files land in botDir, where the lock test
        // looks for them.
        System.setProperty("bot.dir", botDir.toString());
    }

    @Test
    void theGeneratedConfigRunsTheTaskAndExportsItsRow() throws Exception {
        ExportPluginResult export = BotTaskLauncher.launch("GreetingTask", "name=Ada", "_sys_transaction_status=NEW")
                .getExportResult();

        Map<String, String> row = export.getRows().get(0);
        // Column order is checked as well. The status given as input comes first, followed by the
        // columns in the order GreetingTask set them.
        assertEquals(List.of("_sys_transaction_status", "transaction", "greeting"), List.copyOf(row.keySet()));
        assertEquals("NEW", row.get("_sys_transaction_status"));
        // This line only checks that the value parses as a UUID; UUID.fromString throws when it
        // does not.
        UUID.fromString(row.get("transaction"));
        assertEquals("Hello, Ada", row.get("greeting"));
        // There is one set per exported row, holding the single variable GreetingTask marked for
        // removal.
        assertEquals(List.of(Set.of("_sys_ocr_task_id")), export.getVariablesToRemove());
    }

    @Test
    void theLauncherRunClosesItsDatastoreBeforeItEnds() throws Exception {
        BotTaskLauncher.launch("GreetingTask", "name=Ada");
        // After launch alone the lock file is still present; main must remove it before it
        // returns.
        Path lock = botDir.resolve("datastore.lock.db");
        assertTrue(Files.exists(lock));

        BotTaskLauncher.main(new String[] {"GreetingTask", "name=Ada"});
        assertFalse(Files.exists(lock));
    }

    @Test
    void aFailingTaskThrowsItsErrorAndARetriedOneHandsBackItsReleaseDate() throws Exception {
        // With no name variable, the task fails at getRequiredVariable, and launch rethrows that
        // OdfException instead of exporting.
        OdfException error = assertThrows(OdfException.class, () -> BotTaskLauncher.launch("GreetingTask"));
        assertEquals("Binding does not contain 'name' variable", error.getMessage());

        long before = System.currentTimeMillis();
        DorsaTixTaskOutput output = BotTaskLauncher.launch("GreetingTask", "name=Ada", "wait=5");

        assertNull(output.getExportResult());
        long delay = Duration.ofMinutes(5).toMillis();
        // A retried run exports nothing, and its release date is five minutes (300000 ms) after a
        // moment between before and now. For example, before = 1000 gives a release date of at
        // least 301000.
        assertTrue(output.getReleaseDate() >= before + delay && output.getReleaseDate() <= System.currentTimeMillis() + delay);
    }
}
