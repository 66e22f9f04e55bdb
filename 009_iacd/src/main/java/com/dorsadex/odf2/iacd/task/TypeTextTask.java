/*
 * Types the recognized text of the current transaction into Notepad through RPA and repeats it in
 * the task output. The runner is configured once in the constructor and reused for every run; each
 * run loads the first Text of the current transaction, hands the driver to a NotepadRobot, then
 * adds the content as the text column.
 */
package com.dorsadex.odf2.iacd.task;

import com.google.common.collect.ImmutableMap;
import com.dorsadex.odf2.compiler.BotTask;
import com.dorsadex.odf2.core.cdi.Requires;
import com.dorsadex.odf2.core.task.AdHocTask;
import com.dorsadex.odf2.core.task.TaskInput;
import com.dorsadex.odf2.core.task.output.TaskRunnerOutput;
import com.dorsadex.odf2.core.dorsatix.rpa.RpaFactory;
import com.dorsadex.odf2.core.dorsatix.rpa.RpaRunner;
import com.dorsadex.odf2.iacd.IacdRegressionModule;
import com.dorsadex.odf2.iacd.common.NotepadRobot;
import com.dorsadex.odf2.iacd.model.Text;
import com.dorsadex.odf2.iacd.repository.TextRepository;
import com.dorsadex.odf2.transaction.CurrentTransaction;

import javax.inject.Inject;

@BotTask(requireRpa = true)
@Requires(IacdRegressionModule.class)
public class TypeTextTask implements AdHocTask {
    private final TextRepository textRepository;
    private final RpaRunner rpaRunner;
    private final CurrentTransaction currentTransaction;

    @Inject
    public TypeTextTask(RpaFactory rpaFactory, TextRepository textRepository, CurrentTransaction currentTransaction) {
        this.textRepository = textRepository;
        this.currentTransaction = currentTransaction;

        // Built once per task instance; the AutoIt settings travel as a single map under the
        // extra.autoit.options capability.
        rpaRunner = rpaFactory.builder()
                .closeOnCompletion(true)
                .startInPrivate(true)
                .blockImages(true)
                .maximizeOnStartup(false)
                .capability("cleanSession", true)
                .capability("extra.autoit.options", ImmutableMap.of(
                        "SendKeyDelay", 30,
                        "MouseSmartMove", false
                ))
                .build();
    }

    @Override
    public TaskRunnerOutput run(TaskInput taskInput) {
        // Reads the Text stored for the current transaction id, as written by
        // RetrieveOcrResultTask.
        Text text = textRepository.findFirstByTransactionId(currentTransaction.getRequiredId());
        rpaRunner.execute(driver -> {
            NotepadRobot notepadRobot = new NotepadRobot(driver);
            notepadRobot.typeLine(text.getContent());
        });
        // The content comes from the same Text object that was typed, so the output column matches
        // what went into Notepad.
        return taskInput.asResult().withColumn("text", text.getContent());
    }
}
