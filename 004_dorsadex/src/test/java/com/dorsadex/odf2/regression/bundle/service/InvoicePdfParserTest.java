/*
 * Checks InvoicePdfParser on a stored invoice and on one-page PDFs that parse builds in memory,
 * whose layout the tests control. The tests expect rows only below a title laid out on a single
 * line, wrapped cell text joined with a space, rows from every table, and a row with empty leading
 * cells, such as a subtotal, left out.
 */
package com.dorsadex.odf2.regression.bundle.service;

import com.dorsadex.odf2.regression.bundle.util.TestResourcesUtil;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.List;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.PDPageContentStream;
import org.apache.pdfbox.pdmodel.font.PDType1Font;
import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;

class InvoicePdfParserTest {
    /**
     * The X of each of the five columns; parse indexes it by cell position, so a line may hold at
     * most five cells.
     */
    private static final float[] COLUMNS = {50, 150, 350, 420, 500};

    @Test
    void readsTheItemsOfAnInvoice() throws Exception {
        try (InputStream pdf = Files.newInputStream(TestResourcesUtil.getResource("invoices/1001.pdf"))) {
            assertEquals(List.of(List.of("Widget", "Blue widget, large", "2", "10.00", "20.00"),
                    List.of("Bolt", "Steel bolt M8", "10", "0.50", "5.00")), new InvoicePdfParser(pdf).getRows());
        }
    }

    @Test
    void readsEveryTableUnderItsTitleUpToTheLastRow() throws Exception {
        InvoicePdfParser parser = parse("Item|Description|Qty|Price|Total",
                "Widget|Blue widget\nlarge|2|10.00|20.00",
                "|||Subtotal|20.00",
                "Item|Description|Qty|Price|Total",
                "Bolt|Steel bolt|10|0.50|5.00",
                "Nut|Steel nut|10|0.20|2.00");

        assertEquals(List.of(List.of("Widget", "Blue widget large", "2", "10.00", "20.00"),
                List.of("Bolt", "Steel bolt", "10", "0.50", "5.00"),
                List.of("Nut", "Steel nut", "10", "0.20", "2.00")), parser.getRows());
        assertEquals("Steel nut", parser.getItems().get(2).description);
    }

    @Test
    void titleMustStandOnOneLine() throws Exception {
        // The title is split over two lines, so no table starts and even the Bolt row is not read.
        assertEquals(List.of(), parse("Item|Description", "||Qty|Price|Total", "Bolt|Steel bolt|10|0.50|5.00").getRows());
    }

    @Test
    void linesAreSplitWhereYGrows() {
        // The positions are the start, each index where Y rises over its predecessor, and the
        // size: 10,10,20,20 rises at index 2, giving 0, 2, 4; 20,10 only falls, giving 0, 2; an
        // empty list gives just 0.
        assertEquals(List.of(0, 2, 4), InvoicePdfParser.getSplitPositions(List.of(10f, 10f, 20f, 20f)));
        assertEquals(List.of(0, 2), InvoicePdfParser.getSplitPositions(List.of(20f, 10f)));
        assertEquals(List.of(0), InvoicePdfParser.getSplitPositions(List.of()));
    }

    /**
     * One page whose lines go down from the top; "|" separates the columns, and a cell's "\n" wraps
     * its text onto the next line at the same X.
     */
    private static InvoicePdfParser parse(String... lines) throws IOException {
        try (PDDocument document = new PDDocument(); ByteArrayOutputStream out = new ByteArrayOutputStream()) {
            PDPage page = new PDPage();
            document.addPage(page);
            try (PDPageContentStream content = new PDPageContentStream(document, page)) {
                // Starts near the top of the page, since PDF Y grows upward from the bottom.
                float y = 700;
                for (String line : lines) {
                    // The bar is escaped for the regex; String.split keeps leading empty cells, so
                    // each cell keeps its column, but drops trailing ones.
                    String[] cells = line.split("\\|");
                    for (int column = 0; column < cells.length; column++) {
                        String[] wrapped = cells[column].split("\n");
                        for (int i = 0; i < wrapped.length; i++) {
                            // Each piece gets its own text object, so newLineAtOffset places it at
                            // absolute page coordinates.
                            content.beginText();
                            content.setFont(PDType1Font.HELVETICA, 10);
                            content.newLineAtOffset(COLUMNS[column], y - 12 * i);
                            content.showText(wrapped[i]);
                            content.endText();
                        }
                    }
                    // Lines are 30 points apart, more than the 12-point wrap step, so wrapped text
                    // stays above the next line.
                    y -= 30;
                }
            }
            document.save(out);
            return new InvoicePdfParser(new ByteArrayInputStream(out.toByteArray()));
        }
    }
}
