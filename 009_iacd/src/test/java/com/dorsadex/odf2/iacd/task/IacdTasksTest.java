package com.dorsadex.odf2.iacd.task;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import com.dorsadex.odf2.core.BotTaskRun;
import com.dorsadex.odf2.iacd.IacdRegressionModule;
import com.dorsadex.odf2.iacd.model.Text;
import com.dorsadex.odf2.iacd.repository.TextRepository;
import com.dorsadex.odf2.transaction.model.Transaction;
import com.dorsadex.odf2.transaction.repository.TransactionRepository;
import com.dorsadex.rpa.helpers.RPA;
import com.dorsadex.rpa.helpers.UiElement;

import java.util.List;

import org.junit.jupiter.api.Test;

class IacdTasksTest {

    @Test
    void recognizedTextIsTypedIntoNotepad() throws Exception {
        Transaction transaction = bot().instance(TransactionRepository.class).startNewTransaction("NEW");
        bot().instance(TextRepository.class, IacdRegressionModule.class).create(new Text(transaction, "Milk 1.99"));

        assertEquals("Milk 1.99", bot().on(transaction).run(TypeTextTask.class).get("text"));
        List<UiElement> windows = RPA.windows();
        UiElement notepad = windows.get(windows.size() - 1);
        assertFalse(notepad.isOpen());
        assertEquals("Milk 1.99", notepad.getControls().get(0).getText());
    }

    private static BotTaskRun bot() throws Exception {
        return new BotTaskRun("iacd");
    }
}
