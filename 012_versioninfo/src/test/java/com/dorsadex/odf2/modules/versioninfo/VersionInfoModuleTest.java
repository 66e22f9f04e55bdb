/*
 * Checks that an Odf built with VersionInfoModule gives the same VersionProvider instance to both
 * constructor parameters of a task. It also checks that the provider derives its names from the
 * implementation version in the Odf jar's manifest. The test runs VersionTask, reads the columns
 * of the first result, and compares them with strings built from that version.
 */
package com.dorsadex.odf2.modules.versioninfo;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;

import com.dorsadex.odf2.core.Odf;
import com.dorsadex.odf2.core.dorsatix.TaskOutput;
import com.dorsadex.odf2.core.task.generic.GenericTask;
import com.zallero.crowdcontrol.dorsatix.DorsaTixTaskItem;

import groovy.lang.Binding;

import java.util.Map;

import javax.inject.Inject;

import org.junit.jupiter.api.Test;

class VersionInfoModuleTest {

    @Test
    void odfBuiltWithTheModuleInjectsOneVersionProvider() {
        Binding binding = new Binding();
        binding.setVariable("item", new DorsaTixTaskItem());

        Map<String, String> columns = Odf.builder().withBinding(binding).withModules(VersionInfoModule.class).build()
                .runTask(VersionTask.class).getResults().get(0).getColumns();

        String version = Odf.class.getPackage().getImplementationVersion();
        assertNotNull(version, "the 007 jar's manifest names its version");
        assertEquals("true", columns.get("shared"));
        // The datastore name is lower-cased, with dots and hyphens turned into underscores. For a
        // version 2.1-SNAPSHOT this gives rules_x_v_2_1_snapshot, while the file name keeps the
        // version as written: rules_v_2.1-SNAPSHOT.zip.
        assertEquals("rules_x_v_" + version.toLowerCase().replace(".", "_").replace("-", "_"), columns.get("datastore"));
        assertEquals("rules_v_" + version + ".zip", columns.get("file"));
    }

    public static class VersionTask implements GenericTask {
        private final VersionProvider versionProvider;
        private final VersionProvider sameVersionProvider;
        private final TaskOutput taskOutput;

        @Inject
        public VersionTask(VersionProvider versionProvider, VersionProvider sameVersionProvider, TaskOutput taskOutput) {
            this.versionProvider = versionProvider;
            this.sameVersionProvider = sameVersionProvider;
            this.taskOutput = taskOutput;
        }

        @Override
        public void run() {
            // This is a reference comparison, so the column is "true" only if the injector handed
            // out one instance for both parameters.
            taskOutput.setColumn("shared", String.valueOf(versionProvider == sameVersionProvider));
            taskOutput.setColumn("datastore", versionProvider.getDatastoreName("Rules-X"));
            taskOutput.setColumn("file", versionProvider.getResourceFileName("models/rules.zip"));
        }
    }
}
