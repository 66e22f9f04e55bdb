/*
 * Serves a few InvoicePlane pages from memory. handle routes each request by path and method. A
 * login stores a random session id that every other page needs. Creating an invoice fills the
 * invoices and items maps under a counter id, the edit page posts back to replace its fields and
 * rows, and generate_pdf draws them as plain text lines. Unlike InvoicePlane there are no clients,
 * invoice groups, taxes, settings or database, and everything is lost when the server stops.
 */
package com.dorsadex.standin.invoiceplane;

import com.dorsadex.standin.StandInServer;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.math.BigDecimal;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.PDPageContentStream;
import org.apache.pdfbox.pdmodel.font.PDType1Font;

/**
 * Stand-in: the InvoicePlane web app, the pages that its robot and the invoice download use. One
 * account (system properties {@code invoiceplane.user} and {@code invoiceplane.password}, by default
 * robot@invoiceplane.test and secret) signs in at {@code /index.php/sessions/login} (form fields
 * {@code email}, {@code password}, {@code btn_login}; session cookie {@code ip_session}). Signed in,
 * every page has the navigation bar (links {@code create-invoice} and {@code logout}). The create page
 * makes a draft invoice with {@code #invoice_create_confirm} and shows its edit page
 * {@code /index.php/invoices/view/<id>}: number, dates (MM/dd/yyyy), payment method and status, the
 * item table {@code #item_table} (a hidden row template, one tbody per item row, a last tbody with the
 * {@code btn_add_row} link and {@code invoice_id}) and {@code #btn_save_invoice}.
 * {@code /index.php/invoices/generate_pdf/<id>} is the invoice as a PDF. Port 18085
 * ({@code standin.invoiceplane.port}).
 */
public class InvoicePlaneStandIn extends StandInServer {

    private static final String SESSION_COOKIE = "ip_session";
    private static final DateTimeFormatter DATE = DateTimeFormatter.ofPattern("MM/dd/yyyy");
    private static final List<String> STATUSES = List.of("Draft", "Sent", "Viewed", "Paid");
    private static final List<String> PAYMENT_METHODS = List.of("Select the payment method", "Cash", "Credit card");
    private static final List<String> ITEM_FIELDS = List.of("item_name", "item_description", "item_quantity",
            "item_price");

    private final String user = System.getProperty("invoiceplane.user", "robot@invoiceplane.test");
    private final String password = System.getProperty("invoiceplane.password", "secret");
    private final Map<String, String> sessions = new ConcurrentHashMap<>();
    private final Map<String, Map<String, String>> invoices = new ConcurrentHashMap<>();
    private final Map<String, List<Map<String, String>>> items = new ConcurrentHashMap<>();

    @Override
    protected void routes(HttpServer server) {
        server.createContext("/", safe(this::handle));
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        boolean post = "POST".equals(exchange.getRequestMethod());
        Map<String, List<String>> form = post ? form(StandInServer.body(exchange)) : Map.of();
        if (path.equals("/index.php/sessions/login")) {
            if (post && user.equals(first(form, "email")) && password.equals(first(form, "password"))) {
                String session = UUID.randomUUID().toString();
                sessions.put(session, user);
                exchange.getResponseHeaders().add("Set-Cookie", SESSION_COOKIE + "=" + session + "; Path=/");
                redirect(exchange, "/index.php/dashboard");
            } else {
                page(exchange, false, "Login", (post ? "<p class=\"alert\">Invalid email or password</p>" : "")
                        + "<form method=\"post\"><input type=\"email\" id=\"email\" name=\"email\">"
                        + "<input type=\"password\" id=\"password\" name=\"password\">"
                        + "<input type=\"submit\" name=\"btn_login\" value=\"Login\"></form>");
            }
            return;
        }
        String session = session(exchange);
        if (session == null) {
            redirect(exchange, "/index.php/sessions/login");
        } else if (path.equals("/index.php/sessions/logout")) {
            sessions.remove(session);
            redirect(exchange, "/index.php/sessions/login");
        } else if (path.equals("/index.php/invoices/create") && post) {
            // The id and number are the invoice count plus one. InvoicePlane instead asks for a
            // client and an invoice group when an invoice is created.
            String id = String.valueOf(invoices.size() + 1);
            // The date must come as MM/dd/yyyy or parsing throws, whereas InvoicePlane formats
            // dates by its settings. The due date here is always 30 days after the creation date.
            LocalDate created = LocalDate.parse(first(form, "invoice_date_created"), DATE);
            Map<String, String> invoice = new ConcurrentHashMap<>(Map.of("invoice_number", id,
                    "invoice_date_created", created.format(DATE), "invoice_date_due", created.plusDays(30).format(DATE),
                    "invoice_status_id", "0", "payment_method", "0"));
            invoices.put(id, invoice);
            items.put(id, new ArrayList<>());
            redirect(exchange, "/index.php/invoices/view/" + id);
        } else if (path.equals("/index.php/invoices/create")) {
            page(exchange, true, "Create Invoice", "<form method=\"post\"><label>Invoice date <input "
                    + "name=\"invoice_date_created\" value=\"" + LocalDate.now().format(DATE) + "\"></label>"
                    + "<button type=\"submit\" id=\"invoice_create_confirm\">Submit</button></form>");
        } else if (path.startsWith("/index.php/invoices/view/") && invoice(path) != null && post) {
            String id = id(path);
            for (String field : invoice(path).keySet()) {
                Optional.ofNullable(first(form, field)).ifPresent(value -> invoice(path).put(field, value));
            }
            List<Map<String, String>> rows = new ArrayList<>();
            for (int row = 0; row < form.getOrDefault("item_name", List.of()).size(); row++) {
                Map<String, String> item = new LinkedHashMap<>();
                for (String field : ITEM_FIELDS) {
                    item.put(field, form.getOrDefault(field, List.of()).size() > row ? form.get(field).get(row) : "");
                }
                if (!item.get("item_name").isBlank()) {
                    rows.add(item);
                }
            }
            items.put(id, rows);
            redirect(exchange, "/index.php/invoices/view/" + id);
        } else if (path.startsWith("/index.php/invoices/view/") && invoice(path) != null) {
            page(exchange, true, "Invoice " + invoice(path).get("invoice_number"), edit(id(path)));
        } else if (path.startsWith("/index.php/invoices/generate_pdf/") && invoice(path) != null) {
            StandInServer.respond(exchange, 200, "application/pdf", pdf(id(path)));
        } else if (path.equals("/") || path.equals("/index.php") || path.equals("/index.php/dashboard")) {
            StringBuilder list = new StringBuilder("<ul>");
            invoices.forEach((id, invoice) -> list.append("<li><a href=\"/index.php/invoices/view/").append(id)
                    .append("\">Invoice ").append(escape(invoice.get("invoice_number"))).append("</a></li>"));
            page(exchange, true, "Dashboard", list + "</ul>");
        } else {
            StandInServer.respond(exchange, 404, "text/plain", "No page " + path);
        }
    }

    /**
     * The edit page: the form fields, then the item table whose first tbody is the hidden template of a
     * new row and whose last holds the add-row link; "add row" puts a copy of the template before it.
     */
    private String edit(String id) {
        Map<String, String> invoice = invoices.get(id);
        StringBuilder html = new StringBuilder("<form method=\"post\">");
        for (String field : List.of("invoice_number", "invoice_date_created", "invoice_date_due")) {
            html.append("<label>").append(field).append(" <input id=\"").append(field).append("\" name=\"")
                    .append(field).append("\" value=\"").append(escape(invoice.get(field))).append("\"></label>");
        }
        html.append(select("invoice_status_id", STATUSES, invoice)).append(select("payment_method", PAYMENT_METHODS, invoice));
        html.append("<table id=\"item_table\"><tbody id=\"new_row\" style=\"display: none\">")
                .append(itemRow(null)).append("</tbody>");
        List<Map<String, String>> rows = items.get(id).isEmpty() ? List.of(Map.of()) : items.get(id);
        rows.forEach(item -> html.append("<tbody class=\"item\">").append(itemRow(item)).append("</tbody>"));
        html.append("<tbody><tr><td><a href=\"#\" class=\"btn btn_add_row\">Add product</a>")
                .append("<input type=\"hidden\" name=\"invoice_id\" value=\"").append(id).append("\"></td></tr></tbody>")
                .append("</table><button type=\"submit\" id=\"btn_save_invoice\">Save</button></form>")
                .append("<script>document.querySelector('.btn_add_row').onclick = function (event) {")
                .append("event.preventDefault(); var row = document.getElementById('new_row').cloneNode(true);")
                .append("row.removeAttribute('id'); row.removeAttribute('style'); row.className = 'item';")
                .append("row.querySelectorAll('[disabled]').forEach(function (input) { input.disabled = false; });")
                .append("var bodies = document.getElementById('item_table').tBodies;")
                .append("bodies[0].parentNode.insertBefore(row, bodies[bodies.length - 1]); };</script>");
        return html.toString();
    }

    /**
     * The template row (no item) is disabled, so that its fields are not sent.
     */
    private static String itemRow(Map<String, String> item) {
        StringBuilder row = new StringBuilder("<tr>");
        for (String field : ITEM_FIELDS) {
            String value = item == null ? "" : item.getOrDefault(field, "");
            row.append("<td>").append(field.equals("item_description")
                    ? "<textarea name=\"" + field + "\"" + (item == null ? " disabled" : "") + ">" + escape(value) + "</textarea>"
                    : "<input name=\"" + field + "\" value=\"" + escape(value) + "\"" + (item == null ? " disabled" : "") + ">")
                    .append("</td>");
        }
        return row.append("</tr>").toString();
    }

    private static String select(String name, List<String> options, Map<String, String> invoice) {
        StringBuilder html = new StringBuilder("<select id=\"" + name + "\" name=\"" + name + "\">");
        for (int option = 0; option < options.size(); option++) {
            html.append("<option value=\"").append(option).append("\"")
                    .append(String.valueOf(option).equals(invoice.get(name)) ? " selected" : "").append(">")
                    .append(options.get(option)).append("</option>");
        }
        return html.append("</select>").toString();
    }

    private byte[] pdf(String id) throws IOException {
        Map<String, String> invoice = invoices.get(id);
        // The PDF is plain text lines in Helvetica on one page, not an InvoicePlane PDF template
        // with client details, taxes and layout.
        List<String> lines = new ArrayList<>(List.of("Invoice " + invoice.get("invoice_number"),
                "Date: " + invoice.get("invoice_date_created"), "Due date: " + invoice.get("invoice_date_due"),
                "Status: " + STATUSES.get(Integer.parseInt(invoice.get("invoice_status_id"))),
                "Payment method: " + PAYMENT_METHODS.get(Integer.parseInt(invoice.get("payment_method"))), ""));
        BigDecimal total = BigDecimal.ZERO;
        for (Map<String, String> item : items.get(id)) {
            // The total is only quantity times price, summed over the rows, with none of the item
            // or invoice taxes and discounts that InvoicePlane applies.
            BigDecimal amount = new BigDecimal(item.get("item_quantity")).multiply(new BigDecimal(item.get("item_price")));
            total = total.add(amount);
            lines.add(String.format("%s, %s: %s x %s = %s", item.get("item_name"), item.get("item_description"),
                    item.get("item_quantity"), item.get("item_price"), amount));
        }
        lines.add("Total: " + total);
        try (PDDocument document = new PDDocument(); ByteArrayOutputStream out = new ByteArrayOutputStream()) {
            PDPage page = new PDPage();
            document.addPage(page);
            try (PDPageContentStream content = new PDPageContentStream(document, page)) {
                content.beginText();
                content.setFont(PDType1Font.HELVETICA, 11);
                content.setLeading(16);
                content.newLineAtOffset(50, 740);
                for (String line : lines) {
                    content.showText(line.replaceAll("\\s+", " "));
                    content.newLine();
                }
                content.endText();
            }
            document.save(out);
            return out.toByteArray();
        }
    }

    private void page(HttpExchange exchange, boolean navigation, String title, String body) throws IOException {
        StandInServer.respond(exchange, 200, "text/html; charset=utf-8", "<!DOCTYPE html><html><head><title>"
                + escape(title) + " - InvoicePlane</title></head><body>" + (navigation ? "<nav class=\"navbar\">"
                + "<a href=\"/index.php/dashboard\">Dashboard</a> <a class=\"create-invoice\" "
                + "href=\"/index.php/invoices/create\">Create Invoice</a> <a class=\"logout\" "
                + "href=\"/index.php/sessions/logout\">Logout</a></nav>" : "") + "<h1>" + escape(title) + "</h1>"
                + body + "</body></html>");
    }

    private static void redirect(HttpExchange exchange, String location) throws IOException {
        exchange.getResponseHeaders().set("Location", location);
        StandInServer.respond(exchange, 302, null, new byte[0]);
    }

    private String session(HttpExchange exchange) {
        Matcher cookie = Pattern.compile(SESSION_COOKIE + "=([\\w-]+)")
                .matcher(String.join(";", exchange.getRequestHeaders().getOrDefault("Cookie", List.of())));
        return cookie.find() && sessions.containsKey(cookie.group(1)) ? cookie.group(1) : null;
    }

    private Map<String, String> invoice(String path) {
        return invoices.get(id(path));
    }

    private static String id(String path) {
        return path.substring(path.lastIndexOf('/') + 1);
    }

    private static Map<String, List<String>> form(String body) {
        Map<String, List<String>> form = new LinkedHashMap<>();
        Arrays.stream(body.split("&")).map(pair -> pair.split("=", 2)).filter(pair -> pair.length == 2)
                .forEach(pair -> form.computeIfAbsent(URLDecoder.decode(pair[0], StandardCharsets.UTF_8),
                        name -> new ArrayList<>()).add(URLDecoder.decode(pair[1], StandardCharsets.UTF_8)));
        return form;
    }

    private static String first(Map<String, List<String>> form, String name) {
        return form.containsKey(name) ? form.get(name).get(0) : null;
    }

    private static String escape(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }
}
