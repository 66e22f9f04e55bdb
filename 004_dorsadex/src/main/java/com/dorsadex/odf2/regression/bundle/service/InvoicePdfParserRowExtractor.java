/*
 * Groups the strings of table lines into rows of cells using only their X positions. A string
 * right of the current cell's start opens a new cell, one at the same X is appended to that cell,
 * and one further left ends the row. A finished row is kept only if it has exactly the expected
 * number of cells. Otherwise it is dropped and processString returns false, so the caller stops
 * reading rows.
 */
package com.dorsadex.odf2.regression.bundle.service;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.pdfbox.text.TextPosition;

class InvoicePdfParserRowExtractor {
    public static final String NO_DELIMITER = "";
    public static final String SPACE_DELIMITER = " ";
    private final int expectedColsNumber;

    enum Hyphens {
        HYPHEN("-"), DASH("\u2013");

        final String glyph;

        Hyphens(String glyph) {
            this.glyph = glyph;
        }

        public static boolean isHyphen(String strToTest) {
            return Arrays.stream(values()).anyMatch(h -> h.glyph.equals(strToTest));
        }
    }

    /**
     * Strings in the current cell; only zero versus non-zero is tested, and zero means no row is
     * in progress.
     */
    private int cellStringsFound = 0;

    /**
     * X where the current cell began; appended strings do not move it.
     */
    private float lastPositionX;

    private StringBuilder currentCellAccumulator;
    private List<String> cells = new ArrayList<>();

    private final List<List<String>> rows = new ArrayList<>();

    public InvoicePdfParserRowExtractor(int expectedColsNumber) {
        this.expectedColsNumber = expectedColsNumber;
    }

    public List<List<String>> getRows() {
        return rows;
    }

    public boolean processString(String str, TextPosition position) {
        if (isNextRowStarted(position)) {
            if (!accumulateAndStartNextRow()) {
                // When the row is rejected, the string that ended it is not consumed.
                return false;
            }
        }

        if (cellStringsFound == 0) {
            startNewCell(str, position);
        } else if (isNextCellStarted(position)) {
            startNextCell(str, position);
        } else {
            // Strings at the cell's own X, such as a wrapped description, are joined: "Widget"
            // then "blue" give "Widget blue", while "Widget-" then "blue" give "Widget-blue".
            currentCellAccumulator.append(correctDelimiter(currentCellAccumulator))
                    .append(str);
            cellStringsFound++;
        }
        return true;
    }

    protected String correctDelimiter(StringBuilder base) {
        String correctDelimiter = NO_DELIMITER;
        // An empty cell, or one ending in a hyphen or en dash, gets no space.
        if (base.length() >= 1 && !Hyphens.isHyphen(base.substring(base.length() - 1))) {
            correctDelimiter = SPACE_DELIMITER;
        }
        return correctDelimiter;
    }

    private boolean isNextCellStarted(TextPosition position) {
        return position.getX() > lastPositionX;
    }

    private boolean startNextCell(String str, TextPosition position) {
        cells.add(currentCellAccumulator.toString());
        startNewCell(str, position);
        return true;
    }

    private void startNewCell(String str, TextPosition position) {
        currentCellAccumulator = new StringBuilder(str);
        lastPositionX = position.getX();
        cellStringsFound = 1;
    }

    private boolean isNextRowStarted(TextPosition position) {
        return cellStringsFound > 0 && position.getX() < lastPositionX;
    }

    private boolean accumulateAndStartNextRow() {
        cells.add(currentCellAccumulator.toString());
        cellStringsFound = 0;
        // Any X now counts as larger, though cellStringsFound of 0 already makes the next string
        // start a fresh cell.
        lastPositionX = Float.NEGATIVE_INFINITY;
        currentCellAccumulator = new StringBuilder();

        // Strings at X 10, 50, 200, 250, 300 followed by one at X 10 make five cells, and the row
        // is stored; four cells would be discarded.
        if (!isJustParsedRowValid()) {
            cells = new ArrayList<>();
            return false;
        }

        rows.add(cells);
        cells = new ArrayList<>();
        return true;
    }

    /**
     * Closes the row being read, as a string at a smaller X would.
     */
    public void finish() {
        if (cellStringsFound > 0) {
            accumulateAndStartNextRow();
        }
    }

    private boolean isJustParsedRowValid() {
        return cells.size() == expectedColsNumber;
    }
}
