/*
 * Runs the picture business process end to end against five local servers started once for the
 * class: Control Tower, EWS, S3, OCR and InvoicePlane. hosts() starts them, publishes their URLs
 * and a fresh root run id as system properties, stores credentials in Control Tower, uploads six
 * label pictures and builds the datastore. Tasks are launched by name, either directly through
 * BotTaskLauncher or through the run helper from RegressionChainTest, and their exported rows are
 * checked. All three tests share one datastore and one set of servers, so transactions made by one
 * test remain present for the others.
 */
package com.dorsadex.odf2.regression.task;

import static com.dorsadex.odf2.regression.task.RegressionChainTest.datastore;
import static com.dorsadex.odf2.regression.task.RegressionChainTest.ids;
import static com.dorsadex.odf2.regression.task.RegressionChainTest.run;
import static com.dorsadex.odf2.regression.task.RegressionChainTest.secureEntry;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.amazonaws.services.s3.AmazonS3;
import com.dorsadex.odf.mail.EmailFolder;
import com.dorsadex.odf.mail.FetchOptions;
import com.dorsadex.odf.mail.OdfEmailAttachment;
import com.dorsadex.odf.mail.OdfEmailMessage;
import com.dorsadex.odf.mail.ews.EwsEmailClient;
import com.dorsadex.odf.mail.ews.EwsEmailClientConfiguration;
import com.dorsadex.odf.mail.util.RetryStrategy;
import com.dorsadex.odf2.core.dorsatix.service.DorsaTixServicesModule;
import com.dorsadex.odf2.core.dorsatix.service.s3.S3ConnectionProperties;
import com.dorsadex.odf2.core.orm.model.Transaction;
import com.dorsadex.odf2.core.orm.repository.TransactionRepository;
import com.dorsadex.odf2.core.transaction.TransactionBuilder;
import com.dorsadex.odf2.regression.bundle.model.InputPicture;
import com.dorsadex.odf2.regression.bundle.module.RepositoryModule;
import com.dorsadex.odf2.regression.bundle.util.TestResourcesUtil;
import com.dorsadex.standin.StandInServer;
import com.dorsadex.standin.controltower.ControlTowerServer;
import com.dorsadex.standin.ews.EwsStandIn;
import com.dorsadex.standin.invoiceplane.InvoicePlaneStandIn;
import com.dorsadex.standin.ocr.OcrStandIn;
import com.dorsadex.standin.s3.S3StandIn;
import com.sun.net.httpserver.HttpServer;
import com.zallero.crowdcontrol.dorsatix.executor.BotTaskLauncher;
import com.zallero.crowdcontrol.dorsatix.executor.DorsaTixTaskOutput;

import java.net.InetSocketAddress;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Instant;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;
import java.util.stream.Collectors;

import microsoft.exchange.webservices.data.core.enumeration.misc.ExchangeVersion;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.text.PDFTextStripper;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The picture business process and the two other tasks, each run from its generated config as a
 * business-process step hands it to a bot, on one datastore, with Control Tower, S3, the OCR server,
 * InvoicePlane (driven by headless chromium) and the mailboxes served by the stand-ins.
 */
class PictureChainTest {
    /**
     * url(n) indexes this list: 0 is Control Tower, 1 EWS, 2 S3, 3 OCR and 4 InvoicePlane.
     * Reordering the list points every property at the wrong server.
     */
    private static final List<StandInServer> HOSTS = List.of(new ControlTowerServer(), new EwsStandIn(),
            new S3StandIn(), new OcrStandIn(), new InvoicePlaneStandIn());
    private static final HttpClient HTTP = HttpClient.newHttpClient();

    @TempDir
    static Path botDir;
    /**
     * Set once in hosts(); the tests and picture(String) create their transactions through it.
     */
    private static TransactionRepository transactions;

    @BeforeAll
    static void hosts() throws Exception {
        // All servers are started before any url() call, because url() reads each server's own
        // address.
        for (StandInServer host : HOSTS) {
            host.start(0);
        }
        System.setProperty("bot.dir", botDir.toString());
        // A new random root run id on every run of the class.
        System.setProperty("bot.root-run", UUID.randomUUID().toString());
        System.setProperty("controltower.url", url(0));
        System.setProperty("s3.url", url(2));
        System.setProperty("invoiceplane.url", url(4));

        secureEntry(url(0), "exchangeCredentials", "robot@regression.test", "secret");
        secureEntry(url(0), "robotCredentials", "robot@invoiceplane.test", "secret");
        // The S3 client comes from the module's own factory and points at the S3 server; the files
        // label-1.png to label-6.png go into the pictures bucket.
        AmazonS3 amazonS3 = new DorsaTixServicesModule().amazonS3(new S3ConnectionProperties("bot", "bot", url(2)));
        amazonS3.createBucket("pictures");
        for (int label = 1; label <= 6; label++) {
            amazonS3.putObject("pictures", "label-" + label + ".png", picture(label).toFile());
        }
        // Each two-element array pairs a setting name with its value: the input bucket, the OCR
        // URL, the EWS endpoint and the mail recipient.
        transactions = datastore(botDir, new String[]{"odf2.regression.input-bucket", "pictures"},
                new String[]{"odf.ocr.sdk12.url", url(3)}, new String[]{"exchangeEndpoint", url(1) + "/EWS/Exchange.asmx"},
                new String[]{"email-recipient", "customer@regression.test"});
    }

    @AfterAll
    static void stopHosts() {
        HOSTS.forEach(StandInServer::stop);
    }

    @Test
    void sixPicturesBecomeTwoInvoicesInInvoicePlaneMailedWithTheirPdfs() throws Exception {
        // Two new pictures a run, each in a transaction of its own, until none is left.
        List<String> pictures = new ArrayList<>();
        // Three launches at two pictures each take all six uploaded pictures, so any other batch
        // size fails the size check.
        for (int run = 0; run < 3; run++) {
            List<String> found = ids(BotTaskLauncher.launch("InputPicturesMonitorTask").getExportResult().getRows());
            assertEquals(2, found.size());
            pictures.addAll(found);
        }
        // Once no picture is left, the launch returns null rather than an output with zero rows.
        assertNull(BotTaskLauncher.launch("InputPicturesMonitorTask"));

        List<String> joined = new ArrayList<>();
        for (String picture : pictures) {
            assertEquals("1", ocrResult(picture, run("SubmitPictureOcrTask", picture).get(0)).get("ocr-pages"));
            assertEquals(List.of(picture), ids(run("InputPictureConverterTask", picture)));
            joined.addAll(ids(run("JoinInvoiceTask", picture)));
        }
        // The third product of the run makes an invoice in a new transaction; the first two wait.
        assertEquals(pictures.subList(0, 2), joined.subList(0, 2));
        assertEquals(pictures.subList(3, 5), joined.subList(3, 5));
        List<String> invoices = List.of(joined.get(2), joined.get(5));
        // Both invoice ids must be new transactions, not the id of any picture.
        assertFalse(pictures.contains(invoices.get(0)) || pictures.contains(invoices.get(1)));

        for (String invoice : invoices) {
            assertEquals(List.of(Map.of("_sys_transaction_id", invoice)), run("InvoicesRpaTask", invoice));
        }
        // The first join of an invoice returns its own id; the second returns a new email
        // transaction id, which is then the subject searched for in the customer's inbox.
        assertEquals(invoices.subList(0, 1), ids(run("JoinOutputEmailTask", invoices.get(0))));
        String email = ids(run("JoinOutputEmailTask", invoices.get(1))).get(0);
        run("OutputEmailTask", email);

        EwsEmailClient customer = new EwsEmailClient(new EwsEmailClientConfiguration(url(1) + "/EWS/Exchange.asmx",
                "customer@regression.test", "secret", ExchangeVersion.Exchange2010_SP2, new RetryStrategy(1)));
        List<OdfEmailMessage> mails = customer.fetchMessagesBySubject(EmailFolder.named("Inbox"), email, new FetchOptions())
                .collect(Collectors.toList());
        assertEquals(1, mails.size());
        // The expected body is a header line, one line per invoice number, and a trailing line
        // separator.
        assertEquals(String.join(System.lineSeparator(), "Invoices list: ", "1", "2", ""), mails.get(0).getText().orElse(""));
        List<OdfEmailAttachment> pdfs = mails.get(0).getAttachments();
        assertEquals(List.of("1.pdf", "2.pdf"), pdfs.stream().map(OdfEmailAttachment::getFileName).collect(Collectors.toList()));
        String first = text(pdfs.get(0));
        // The failure message is the whole extracted text, so a mismatch shows what the PDF held.
        assertTrue(first.contains("Payment method: Cash") && first.contains("Hammer, Steel claw hammer: 1 x 12.50 = 12.50")
                && first.contains("Total: 26.15"), first);
        assertTrue(text(pdfs.get(1)).contains("Total: 55.39"), text(pdfs.get(1)));
    }

    @Test
    void ocrResultIsAskedForAgainUntilTheServerIsDoneAndAFailedReadMarksTheTransaction() throws Exception {
        // The latch holds every request to the picture host until countDown, so OCR of these
        // pictures cannot finish before then.
        CountDownLatch held = new CountDownLatch(1);
        byte[] label = Files.readAllBytes(picture(1));
        HttpServer pictureHost = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // A cached pool lets several held requests wait at once; on the server's default executor
        // the first held request would block every later one.
        pictureHost.setExecutor(Executors.newCachedThreadPool());
        pictureHost.createContext("/", exchange -> {
            try {
                held.await();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            // Only /label.png is served; every other path, such as /missing.png, gets 404 with an
            // empty body.
            boolean found = exchange.getRequestURI().getPath().equals("/label.png");
            StandInServer.respond(exchange, found ? 200 : 404, "image/png", found ? label : new byte[0]);
        });
        pictureHost.start();
        String pictures = "http://127.0.0.1:" + pictureHost.getAddress().getPort();
        try {
            String picture = picture(pictures + "/label.png");
            String ocrTask = run("SubmitPictureOcrTask", picture).get(0).get("_sys_ocr_task_id");
            // This retrieve runs while the picture is still held, so nothing is exported and the
            // task is pushed back by more than five seconds.
            DorsaTixTaskOutput waiting = BotTaskLauncher.launch("RetrievePictureOcrResultTask",
                    "_sys_transaction_id=" + picture, "_sys_ocr_task_id=" + ocrTask);
            assertNull(waiting.getExportResult());
            assertTrue(waiting.getReleaseDate() > Instant.now().plusSeconds(5).toEpochMilli());

            String missing = picture(pictures + "/missing.png");
            Map<String, String> failedTask = run("SubmitPictureOcrTask", missing).get(0);
            // Releasing the latch answers both held downloads: the label with its image and the
            // missing path with 404.
            held.countDown();
            assertTrue(ocrResult(picture, Map.of("_sys_ocr_task_id", ocrTask)).get("ocr-xml").startsWith(url(3)));
            assertEquals("HAS_ERROR", ocrResult(missing, failedTask).get("_sys_transaction_status"));
        } finally {
            pictureHost.stop(0);
        }
    }

    @Test
    void abortEndsTheTransactionsAtWorkAndAnotherProcessStartsOncePerRun() throws Exception {
        // One transaction in progress and one completed, to show that the abort task changes only
        // the first.
        Transaction working = transactions.create(new TransactionBuilder().byStatus("SUBMISSION_IN_PROGRESS"));
        Transaction completed = transactions.create(new TransactionBuilder().byStatus("SUBMISSION_COMPLETED"));
        BotTaskLauncher.launch("AbortTransactionsTask");
        assertEquals("ABORTED", transactions.getRequiredTransactionById(working.getUuid()).getStatus());
        assertEquals("SUBMISSION_COMPLETED", transactions.getRequiredTransactionById(completed.getUuid()).getStatus());

        // Registers a process definition named Review; the quotes are stripped from the JSON
        // string in the reply to give the definition id.
        String process = HTTP.send(HttpRequest.newBuilder(URI.create(url(0) + "/bp-management"))
                .POST(HttpRequest.BodyPublishers.ofString("[\"Review\"]")).build(), HttpResponse.BodyHandlers.ofString())
                .body().replace("\"", "");
        List<String> started = new ArrayList<>();
        // Two launches with the same definition must give the same run id, and Control Tower must
        // know that instance.
        for (int run = 0; run < 2; run++) {
            started.add(BotTaskLauncher.launch("StartBusinessProcessTask", "bp_definition_uuid_to_start=" + process)
                    .getExportResult().getRows().get(0).get("bp_started_run_uuid"));
        }
        assertEquals(started.get(0), started.get(1));
        assertEquals(200, HTTP.send(HttpRequest.newBuilder(URI.create(url(0) + "/bp-instances/" + started.get(0))).build(),
                HttpResponse.BodyHandlers.discarding()).statusCode());
    }

    /**
     * The exported row of the OCR result, asked for until the OCR server is done.
     */
    private static Map<String, String> ocrResult(String transaction, Map<String, String> submitted) throws Exception {
        // Loops with no limit, launching the retrieve task every 100 ms until it exports a row; a
        // null export means the OCR server is not done yet.
        while (true) {
            DorsaTixTaskOutput output = BotTaskLauncher.launch("RetrievePictureOcrResultTask",
                    "_sys_transaction_id=" + transaction, "_sys_ocr_task_id=" + submitted.get("_sys_ocr_task_id"));
            if (output.getExportResult() != null) {
                return output.getExportResult().getRows().get(0);
            }
            Thread.sleep(100);
        }
    }

    /**
     * Creates a PROCESSING_IN_PROGRESS transaction with an InputPicture whose name and document
     * link are the given link. It returns the transaction UUID, which the tasks take as
     * _sys_transaction_id.
     */
    private static String picture(String link) throws Exception {
        Transaction transaction = transactions.create(new TransactionBuilder().byStatus("PROCESSING_IN_PROGRESS"));
        InputPicture picture = new InputPicture();
        picture.setName(link);
        picture.setOriginalDocumentLink(link);
        picture.setTransaction(transaction);
        // The repository is built on the datastore's own connection source, so the picture is
        // stored in the same database as its transaction.
        new RepositoryModule().inputPictureRepository(transactions.getDao().getConnectionSource()).create(picture);
        return transaction.getUuid().toString();
    }

    private static Path picture(int label) throws Exception {
        return TestResourcesUtil.getResource("pictures/label-" + label + ".png");
    }

    private static String text(OdfEmailAttachment pdf) throws Exception {
        // try-with-resources closes the PDF once its text is extracted.
        try (PDDocument document = PDDocument.load(pdf.getContent())) {
            return new PDFTextStripper().getText(document);
        }
    }

    private static String url(int host) {
        return HOSTS.get(host).url();
    }
}
