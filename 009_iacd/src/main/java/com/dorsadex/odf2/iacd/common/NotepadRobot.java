/*
 * Drives Windows Notepad through the RPA helpers to type text: typeLine switches the driver to the
 * desktop context, opens Notepad, types into its edit field and then clicks Close, in that order.
 */
package com.dorsadex.odf2.iacd.common;

import com.dorsadex.rpa.driver.Driver;
import com.dorsadex.rpa.helpers.RPA;
import com.dorsadex.rpa.helpers.UiElement;

import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.Objects;

public class NotepadRobot {
    private final Driver driver;

    public NotepadRobot(Driver driver) {
        this.driver = Objects.requireNonNull(driver);
    }

    public void typeLine(String line) {
        driver.switchDriver("desktop");
        openNotepad();
        type(Collections.singletonList(line));
        close();
    }

    private void openNotepad() {
        RPA.open("notepad");
        RPA.window(".Notepad[title*='- Notepad']");
    }

    private void type(Collection<String> lines) {
        UiElement editField = RPA.$(".RichEditD2DPT");
        // Enter goes only between lines, never after the last, so ["a", "b"] types a, Enter, b,
        // and the single line from typeLine gets no Enter.
        for (Iterator<String> iterator = lines.iterator(); iterator.hasNext();) {
            editField.sendKeys(iterator.next());
            if (iterator.hasNext()) {
                editField.pressEnter();
            }
        }
    }

    private void close() {
        RPA.$(".Button[name='Close']").click();
    }
}
