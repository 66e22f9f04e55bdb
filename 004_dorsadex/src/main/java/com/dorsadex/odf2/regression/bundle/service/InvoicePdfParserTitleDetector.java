/*
 * Recognises the title row: the literals below, each trimmed and matched exactly, in order, on one
 * Y, with X never decreasing. Non-matching strings in between are ignored, while a matching
 * literal on another Y or further left clears all progress. Once all five are seen, every call
 * returns true until lineSeparator resets the count.
 */
package com.dorsadex.odf2.regression.bundle.service;

import org.apache.pdfbox.text.TextPosition;

class InvoicePdfParserTitleDetector {
    private final String[] titleLiterals = {"Item", "Description", "Qty", "Price", "Total"};
    private int literalsFound = 0;

    private float currentPositionY;
    private float lastPositionX;

    public void lineSeparator() {
        //reset the counter to later check if all title literals are found in a single row
        literalsFound = 0;
    }

    public boolean processString(String str, TextPosition position) {
        if (literalsFound == titleLiterals.length) {
            return true;
        }
        if (titleLiterals[literalsFound].equals(str.trim())) {
            if (literalsFound == 0) {
                currentPositionY = position.getY();
                lastPositionX = position.getX();
            } else {
                if (isLineBroken(position)) {
                    // The literal that broke the line is not counted, even when it is Item.
                    return literalsFound == titleLiterals.length;
                }
            }
            literalsFound++;
            lastPositionX = position.getX();
        }
        return literalsFound == titleLiterals.length;
    }

    private boolean isLineBroken(TextPosition position) {
        if (currentPositionY != position.getY()) {
            literalsFound = 0;
            return true;
        }
        if (lastPositionX > position.getX()) {
            literalsFound = 0;
            return true;
        }
        return false;
    }
}
