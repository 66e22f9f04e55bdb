/*
 * Pulls the five-column rows of an invoice table out of a PDF by driving PDFBox's text stripper
 * and discarding its written text. The constructor loads and parses the document at once, so
 * results are ready, and the document already closed, when it returns. Each chunk PDFBox emits is
 * cut into visual lines. Each non-blank line goes to the title detector until the table title is
 * matched, then to the row extractor. A rejected row sends the parser back to waiting for a title.
 */
package com.dorsadex.odf2.regression.bundle.service;

import com.google.common.annotations.VisibleForTesting;
import com.dorsadex.odf2.regression.bundle.model.InvoicePdfItem;

import java.io.IOException;
import java.io.InputStream;
import java.io.Writer;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.IntStream;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.text.PDFTextStripper;
import org.apache.pdfbox.text.TextPosition;

// Extracts the rows of the invoice items table (found after its title row) from a PDF document
public class InvoicePdfParser extends PDFTextStripper {
    /**
     * Equals the number of title literals and of the fields mapped into each InvoicePdfItem; the
     * extractor rejects rows with any other cell count.
     */
    static final int COLUMNS_NUMBER = 5;

    private State state = State.WAIT_FOR_HEADER;
    /**
     * Not final: it is replaced by a fresh detector whenever row parsing stops, so no half-matched
     * title survives.
     */
    private InvoicePdfParserTitleDetector titleDetector = new InvoicePdfParserTitleDetector();
    /**
     * Shared across tables, so its rows collect every accepted row of the whole document.
     */
    private final InvoicePdfParserRowExtractor rowExtractor = new InvoicePdfParserRowExtractor(COLUMNS_NUMBER);

    private List<InvoicePdfItem> items = new ArrayList<>();

    public InvoicePdfParser(InputStream source) throws IOException {
        super.document = PDDocument.load(source);
        // Extracted text is thrown away; results come only from the writeString and
        // writeLineSeparator overrides.
        super.output = new NullWriter();
        parse();
    }

    public List<InvoicePdfItem> getItems() {
        return items;
    }

    public List<List<String>> getRows() {
        return rowExtractor.getRows();
    }

    @Override
    protected void writeLineSeparator() {
        // Separators matter only while looking for the title, where they reset a partial match.
        if (state == State.WAIT_FOR_HEADER) {
            titleDetector.lineSeparator();
        }
    }

    @Override
    protected void writeString(String text, List<TextPosition> textPositions) {
        // Y positions [10, 10, 12, 12] give split points [0, 2, 4], so the chunk is handled as two
        // lines of two characters; the same indices cut both the string and its positions.
        final List<Integer> splitPositions = getSplitPositions(textPositions.stream().map(TextPosition::getY).collect(Collectors.toList()));
        IntStream.range(0, splitPositions.size() - 1).forEach(i -> {
            final int from = splitPositions.get(i);
            final int to = splitPositions.get(i + 1);
            String textToProcess = text.substring(from, to);
            List<TextPosition> positionsToProcess = textPositions.subList(from, to);
            writeSingleLine(textToProcess, positionsToProcess);
        });
    }

    private void writeSingleLine(String text, List<TextPosition> textPositions) {
        // Blank lines are skipped, and the get(0) calls below need at least one position.
        if (text.trim().length() < 1 || textPositions.isEmpty()) {
            return;
        }
        if (state == State.WAIT_FOR_HEADER) {
            processHeaders(text, textPositions);
        } else {
            processRows(text, textPositions);
        }
    }

    private void processRows(String text, List<TextPosition> textPositions) {
        // False means a finished row had the wrong number of cells; this line then gets a chance
        // to be the next title.
        if (!rowExtractor.processString(text, textPositions.get(0))) {
            state = State.WAIT_FOR_HEADER;
            titleDetector = new InvoicePdfParserTitleDetector();
            processHeaders(text, textPositions);
        }
    }

    private void processHeaders(String text, List<TextPosition> textPositions) {
        if (titleDetector.processString(text, textPositions.get(0))) {
            state = State.ROWS_PARSING;
        }
    }

    protected void parse() throws IOException {
        try {
            state = State.WAIT_FOR_HEADER;
            startDocument(document);
            processPages(document.getPages());
            endDocument(document);
            // No later string at a smaller X will close the last row, so it is closed here.
            if (state == State.ROWS_PARSING) {
                rowExtractor.finish();
            }
            // Cell order is item, description, qty, price, total; every stored row has exactly
            // COLUMNS_NUMBER cells, so get(4) cannot fail.
            items = getRows().stream()
                    .map(r -> InvoicePdfItem.builder()
                            .item(r.get(0))
                            .description(r.get(1))
                            .qty(r.get(2))
                            .price(r.get(3))
                            .total(r.get(4))
                            .build())
                    .collect(Collectors.toList());
        } finally {
            // Closing in finally releases the PDF even when extraction throws.
            document.close();
        }
    }

    // Indices where the text is split into lines: start, end and every position where Y grows
    @VisibleForTesting
    static List<Integer> getSplitPositions(List<Float> yPositions) {
        // The range includes size so the end index is added; an empty list yields just [0], and
        // writeString then processes nothing.
        return IntStream.range(0, yPositions.size() + 1)
                .filter(i -> i == 0 || i == yPositions.size() || yPositions.get(i) > yPositions.get(i - 1))
                .boxed()
                .collect(Collectors.toList());
    }

    enum State {
        WAIT_FOR_HEADER, ROWS_PARSING
    }

    class NullWriter extends Writer {
        @Override
        public void write(char[] cbuf, int off, int len) {
        }

        @Override
        public void flush() {
        }

        @Override
        public void close() {
        }
    }
}
