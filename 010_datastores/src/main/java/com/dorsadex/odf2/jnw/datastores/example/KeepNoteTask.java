/*
 * A worker task processor that reads "text" from the JSON input and opens a new connection source
 * from ConnectionSourceProvider for the current task. Through that source it makes sure the note
 * table exists, inserts the note, then reads every stored note back into one output row each.
 * Try-with-resources closes the connection source on every path, and any failure is rethrown as a
 * TaskProcessorException.
 */
package com.dorsadex.odf2.jnw.datastores.example;

import com.dorsadex.jnw.toolkit.task.api.JnwJsonInputData;
import com.dorsadex.jnw.toolkit.task.api.JnwJsonOutputRow;
import com.dorsadex.odf2.core.orm.DatabaseModule;
import com.dorsadex.odf2.jnw.datastores.ConnectionSourceProvider;
import com.dorsadex.spa.jnative.worker.core.api.TaskInputData;
import com.dorsadex.spa.jnative.worker.core.api.TaskOutputData;
import com.dorsadex.spa.jnative.worker.core.task.ITaskProcessor;
import com.dorsadex.spa.jnative.worker.core.task.TaskProcessor;
import com.dorsadex.spa.jnative.worker.core.task.TaskProcessorException;
import com.fasterxml.jackson.core.type.TypeReference;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.dao.DaoManager;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.DatabaseTable;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;

/**
 * Stores the input value {@code text} as a note, creating the table when the datastore lacks it, and
 * gives one row per stored note with the name of its table.
 */
@TaskProcessor(id = "keep-note")
public class KeepNoteTask implements ITaskProcessor {

    @Autowired
    private ConnectionSourceProvider connectionSourceProvider;

    @Override
    public TaskOutputData process(TaskInputData taskInputData) throws TaskProcessorException {
        String text = new JnwJsonInputData(taskInputData, JnwJsonInputData.DEFAULT_OBJECT_MAPPER)
                .getValueAsType("text", new TypeReference<String>() {});
        // A new source is opened for each call, so the table names follow the digital worker of
        // the task being processed.
        try (ConnectionSource connectionSource = connectionSourceProvider.newConnectionSource()) {
            // Creating missing tables first lets the first call on an empty datastore succeed,
            // while later calls leave the existing table as it is.
            DatabaseModule.createMissingTables(connectionSource, List.of(Note.class));
            Dao<Note, Long> dao = DaoManager.createDao(connectionSource, Note.class);
            dao.create(new Note(text));
            TaskOutputData output = new TaskOutputData();
            // All stored notes are returned, not only the new one, so each call's output has one
            // more row than the call before.
            for (Note note : dao.queryForAll()) {
                JnwJsonOutputRow row = new JnwJsonOutputRow(JnwJsonInputData.DEFAULT_OBJECT_MAPPER);
                // The name is the resolved one, for example "INV_note_v_1_2" for use case "INV"
                // version "1.2".
                row.putValue("table", dao.getTableName());
                row.putValue("text", note.text);
                output.addRow(row);
            }
            return output;
        } catch (Exception e) {
            throw new TaskProcessorException("Unable to keep the note", e);
        }
    }

    @DatabaseTable(tableName = "note")
    public static class Note {

        /**
         * The database assigns the ids, so the same text can be stored any number of times.
         */
        @DatabaseField(generatedId = true)
        private Long id;

        @DatabaseField
        private String text;

        /**
         * ORMLite needs the no-argument constructor to build the rows returned by queryForAll.
         */
        Note() {
        }

        Note(String text) {
            this.text = text;
        }
    }
}
