/*
 * Imitates the OCR server with the local tesseract. processImage queues a task on a single daemon
 * thread, and read fetches or writes the picture, runs tesseract and builds the result XML from
 * its TSV output. getTaskStatus and results serve the shared tasks and results maps. The text is
 * what tesseract reads and tables are only guessed from word gaps, so results can differ from what
 * the OCR SDK returns.
 */
package com.dorsadex.standin.ocr;

import com.dorsadex.standin.StandInServer;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.StringWriter;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.stream.Collectors;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Stand-in: the OCR server (OCR SDK 12) that bots hand pictures to. Each picture is read by this
 * machine's {@code tesseract}, one task at a time in the order they came in. All answers are XML:
 * <ul>
 * <li>{@code POST /processImage?type=STANDARD&url=<picture URL>} fetches the picture from the URL (a plain
 * GET); with no {@code url} the request body is the picture. It answers
 * {@code <response><task id="..." status="Queued"/></response>} (status may already be InProgress).
 * {@code type} is the OCR type: STANDARD (the only one) reads the picture as one block of text lines;
 * another type answers 400.</li>
 * <li>{@code GET /getTaskStatus?taskId=<id>} answers the task, {@code <response><task id status resultUrl pages/></response>}:
 * status Queued, InProgress, then Completed with {@code resultUrl} and {@code pages}, or ProcessingFailed
 * (picture not fetched, not readable) with {@code error}. An unknown task answers 404.</li>
 * <li>{@code GET /results/<id>.xml} is the document read, until the server stops:
 * {@code <document pagesCount><page width height><block blockType="Text|Table">...}. A Text block holds
 * {@code <text><par><line><formatting>words</formatting></line></par></text>}, one {@code par} per paragraph;
 * a Table block holds {@code <row><cell><text><par><line><formatting>}. A line whose words are parted by a
 * gap wider than the line is high is a table row with one cell per part; consecutive table rows make one
 * Table block, consecutive other lines one Text block. Status values and attributes are those of
 * {@code com.dorsadex.odf.ocr.domain.OcrTask}/{@code OcrStatus}.</li>
 * </ul>
 * Port 18084 ({@code standin.ocr.port}).
 */
public class OcrStandIn extends StandInServer {

    private static final int LEVEL_PAGE = 1;
    private static final int LEVEL_LINE = 4;
    private static final int LEVEL_WORD = 5;

    private final Map<String, Map<String, String>> tasks = new ConcurrentHashMap<>();
    private final Map<String, String> results = new ConcurrentHashMap<>();
    private final ExecutorService reader = Executors.newSingleThreadExecutor(runnable -> {
        Thread thread = new Thread(runnable, "ocr-stand-in");
        thread.setDaemon(true);
        return thread;
    });

    @Override
    protected void routes(HttpServer server) {
        server.createContext("/processImage", safe(this::processImage));
        server.createContext("/getTaskStatus", safe(exchange -> {
            Map<String, String> task = tasks.get(String.valueOf(query(exchange, "taskId")));
            if (task == null) {
                respond(exchange, 404, "text/plain", "No OCR task " + query(exchange, "taskId"));
            } else {
                respond(exchange, 200, "application/xml", response(task));
            }
        }));
        server.createContext("/results/", safe(exchange -> {
            String name = exchange.getRequestURI().getPath().substring("/results/".length());
            String result = results.get(name.replaceFirst("\\.xml$", ""));
            if (result == null) {
                respond(exchange, 404, "text/plain", "No OCR result " + name);
            } else {
                respond(exchange, 200, "application/xml", result);
            }
        }));
    }

    private void processImage(HttpExchange exchange) throws IOException {
        if (!"POST".equals(exchange.getRequestMethod())) {
            respond(exchange, 405, "text/plain", "POST a picture or its url");
            return;
        }
        if (!"STANDARD".equals(query(exchange, "type"))) {
            respond(exchange, 400, "text/plain", "Unknown OCR type " + query(exchange, "type"));
            return;
        }
        String url = query(exchange, "url");
        byte[] body = exchange.getRequestBody().readAllBytes();
        Map<String, String> task = new ConcurrentHashMap<>(Map.of("id", UUID.randomUUID().toString(), "status", "Queued"));
        tasks.put(task.get("id"), task);
        reader.submit(() -> read(task, url, body));
        respond(exchange, 200, "application/xml", response(task));
    }

    private void read(Map<String, String> task, String url, byte[] body) {
        task.put("status", "InProgress");
        try {
            Path picture = Files.createTempFile("ocr-", ".picture");
            try {
                if (url == null) {
                    Files.write(picture, body);
                } else {
                    try (InputStream in = URI.create(url).toURL().openStream()) {
                        Files.copy(in, picture, StandardCopyOption.REPLACE_EXISTING);
                    }
                }
                // --psm 6 makes tesseract assume one uniform block of text, so a picture with
                // another layout is still read that way. The tsv config prints one row of 12
                // tab-separated columns for each page, block, paragraph, line and word.
                Process tesseract = new ProcessBuilder("tesseract", picture.toString(), "-", "--psm", "6", "tsv")
                        .redirectError(ProcessBuilder.Redirect.DISCARD).start();
                String tsv = new String(tesseract.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
                if (tesseract.waitFor() != 0) {
                    throw new IOException("tesseract could not read the picture");
                }
                results.put(task.get("id"), document(tsv.lines().skip(1).map(line -> line.split("\t", -1))
                        .filter(row -> row.length == 12).collect(Collectors.toList()), task));
            } finally {
                Files.deleteIfExists(picture);
            }
            task.put("resultUrl", url() + "/results/" + task.get("id") + ".xml");
            task.put("status", "Completed");
        } catch (Exception e) {
            task.put("error", String.valueOf(e));
            task.put("status", "ProcessingFailed");
        }
    }

    /**
     * The document of tesseract's TSV rows: level, page, block, paragraph, line, word, left, top, width,
     * height, confidence, text.
     */
    private static String document(List<String[]> rows, Map<String, String> task) {
        Document xml = newDocument();
        Element document = (Element) xml.appendChild(xml.createElement("document"));
        Element page = null;
        Element block = null;
        Element text = null;
        Element par = null;
        String paragraph = null;
        int pages = 0;
        for (int i = 0; i < rows.size(); i++) {
            String[] row = rows.get(i);
            if (level(row) == LEVEL_PAGE) {
                pages++;
                page = child(document, "page");
                page.setAttribute("width", row[8]);
                page.setAttribute("height", row[9]);
                block = null;
            } else if (level(row) == LEVEL_LINE) {
                List<List<String>> cells = cells(rows, i, number(row[9]));
                String type = cells.size() > 1 ? "Table" : "Text";
                if (block == null || !type.equals(block.getAttribute("blockType"))) {
                    block = child(page, "block");
                    block.setAttribute("blockType", type);
                    text = "Text".equals(type) ? child(block, "text") : null;
                    par = null;
                }
                if (text == null) {
                    Element tableRow = child(block, "row");
                    for (List<String> cell : cells) {
                        line(child(child(child(tableRow, "cell"), "text"), "par"), cell);
                    }
                } else {
                    String rowParagraph = row[2] + "." + row[3];
                    if (par == null || !rowParagraph.equals(paragraph)) {
                        par = child(text, "par");
                    }
                    paragraph = rowParagraph;
                    line(par, cells.isEmpty() ? List.of() : cells.get(0));
                }
            }
        }
        document.setAttribute("pagesCount", String.valueOf(pages));
        task.put("pages", String.valueOf(pages));
        return xml(xml);
    }

    private static Element child(Element parent, String name) {
        return (Element) parent.appendChild(parent.getOwnerDocument().createElement(name));
    }

    private static void line(Element par, List<String> words) {
        child(child(par, "line"), "formatting").setTextContent(String.join(" ", words));
    }

    /**
     * The words of the line at {@code index}, parted where the gap between two words is wider than the
     * line is high.
     */
    private static List<List<String>> cells(List<String[]> rows, int index, int lineHeight) {
        List<List<String>> cells = new ArrayList<>();
        int previousRight = Integer.MIN_VALUE;
        for (int i = index + 1; i < rows.size() && level(rows.get(i)) == LEVEL_WORD; i++) {
            String[] word = rows.get(i);
            if (word[11].isBlank()) {
                continue;
            }
            int left = number(word[6]);
            if (cells.isEmpty() || left - previousRight > lineHeight) {
                cells.add(new ArrayList<>());
            }
            cells.get(cells.size() - 1).add(word[11].trim());
            previousRight = left + number(word[8]);
        }
        return cells;
    }

    private static int level(String[] row) {
        return number(row[0]);
    }

    private static int number(String value) {
        return Integer.parseInt(value.trim());
    }

    private static String response(Map<String, String> task) {
        Document xml = newDocument();
        Element element = child((Element) xml.appendChild(xml.createElement("response")), "task");
        for (String attribute : Arrays.asList("id", "status", "resultUrl", "pages", "error")) {
            if (task.containsKey(attribute)) {
                element.setAttribute(attribute, task.get(attribute));
            }
        }
        return xml(xml);
    }

    private static Document newDocument() {
        try {
            return DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
        } catch (ParserConfigurationException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String xml(Document xml) {
        StringWriter out = new StringWriter();
        try {
            TransformerFactory.newInstance().newTransformer().transform(new DOMSource(xml), new StreamResult(out));
        } catch (TransformerException e) {
            throw new IllegalStateException(e);
        }
        return out.toString();
    }
}
