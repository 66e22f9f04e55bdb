/*
 * Runs the regression bundle's tasks one at a time through BotTaskLauncher, in the order a
 * business process would, all on one H2 datastore in the class's temporary bot directory. Setup
 * starts three local servers, publishes the bot directory, a fresh root-run id and the server urls
 * as system properties, stores the robot mailbox login, creates both buckets and writes the
 * settings rows. Each test makes transactions with submission, then feeds each task the ids the
 * previous one exported, so the tasks share state only through the datastore, the mailbox and the
 * buckets.
 */
package com.dorsadex.odf2.regression.task;

import com.amazonaws.services.s3.AmazonS3;
import com.dorsadex.odf.mail.OdfEmailAddress;
import com.dorsadex.odf.mail.OdfEmailAttachment;
import com.dorsadex.odf.mail.OdfEmailMessage;
import com.dorsadex.odf.mail.ews.EwsEmailClient;
import com.dorsadex.odf.mail.ews.EwsEmailClientConfiguration;
import com.dorsadex.odf.mail.util.RetryStrategy;
import com.dorsadex.odf2.core.dorsatix.service.DorsaTixServicesModule;
import com.dorsadex.odf2.core.dorsatix.service.s3.S3ConnectionProperties;
import com.dorsadex.odf2.core.orm.DatabaseModule;
import com.dorsadex.odf2.core.orm.model.Transaction;
import com.dorsadex.odf2.core.orm.model.internal.ConfigEntity;
import com.dorsadex.odf2.core.orm.repository.ConfigRepository;
import com.dorsadex.odf2.core.orm.repository.ErrorRepository;
import com.dorsadex.odf2.core.orm.repository.TransactionRepository;
import com.dorsadex.odf2.core.settings.UseCaseSettings;
import com.dorsadex.odf2.core.transaction.TransactionBuilder;
import com.dorsadex.odf2.regression.bundle.util.TestResourcesUtil;
import com.dorsadex.standin.controltower.ControlTowerServer;
import com.dorsadex.standin.ews.EwsStandIn;
import com.dorsadex.standin.s3.S3StandIn;
import com.dorsadex.utils.security.DatabaseProperties;
import com.j256.ormlite.support.ConnectionSource;
import com.zallero.crowdcontrol.dorsatix.executor.BotTaskLauncher;

import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.stream.Collectors;

import microsoft.exchange.webservices.data.core.enumeration.misc.ExchangeVersion;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * The regression bundle's tasks, each run from its generated config as a business-process step hands
 * it to a bot, on one datastore, with the mailbox, the secure store and S3 served by the stand-ins.
 */
public class RegressionChainTest {
    private static final ControlTowerServer CONTROL_TOWER = new ControlTowerServer();
    private static final EwsStandIn EWS = new EwsStandIn();
    private static final S3StandIn S3 = new S3StandIn();

    /**
     * JUnit makes one directory for the whole class and removes it afterwards; the datastore file
     * lives here.
     */
    @TempDir
    static Path botDir;
    /**
     * The repository and the customer client are made once in setup and shared by both tests.
     */
    private static TransactionRepository transactions;
    private static EwsEmailClient customer;

    @BeforeAll
    static void hosts() throws Exception {
        CONTROL_TOWER.start(0);
        EWS.start(0);
        S3.start(0);
        // Set after the servers start, since their url values go into these properties.
        System.setProperty("bot.dir", botDir.toString());
        System.setProperty("bot.root-run", UUID.randomUUID().toString());
        System.setProperty("controltower.url", CONTROL_TOWER.url());
        System.setProperty("s3.url", S3.url());

        // Stores the robot mailbox's user and password under the alias exchangeCredentials before
        // any task runs.
        secureEntry(CONTROL_TOWER.url(), "exchangeCredentials", "robot@regression.test", "secret");
        AmazonS3 amazonS3 = new DorsaTixServicesModule().amazonS3(new S3ConnectionProperties("bot", "bot", S3.url()));
        // These names match the bucket settings written to the datastore just below.
        amazonS3.createBucket("attachments");
        amazonS3.createBucket("orders");

        // Each pair is a setting name and its value: the Exchange endpoint, the attachment bucket
        // and the output bucket.
        transactions = datastore(botDir, new String[]{"exchangeEndpoint", EWS.url() + "/EWS/Exchange.asmx"},
                new String[]{"odf2.regression.attachment-bucket", "attachments"},
                new String[]{"odf2.regression.output-bucket", "orders"});
        // The customer mailbox, which sends the invoice mails to the robot.
        customer = new EwsEmailClient(new EwsEmailClientConfiguration(EWS.url() + "/EWS/Exchange.asmx",
                "customer@regression.test", "secret", ExchangeVersion.Exchange2010_SP2, new RetryStrategy(1)));
    }

    @AfterAll
    static void stopHosts() {
        CONTROL_TOWER.stop();
        EWS.stop();
        S3.stop();
    }

    @Test
    void twoMailsOfInvoicesBecomeOneOrderCsv() throws Exception {
        // The first mail carries two invoices and the second carries one, so the split yields two
        // file transactions and then one.
        String first = submission("1001.pdf", "1002.pdf");
        String second = submission("1003.pdf");

        // The task keeps the transaction in SUBMISSION_IN_PROGRESS and exports just its id and
        // status.
        assertEquals(List.of(Map.of("_sys_transaction_id", first, "_sys_transaction_status", "SUBMISSION_IN_PROGRESS")),
                run("InputEmailProcessingTask", first));
        run("InputEmailProcessingTask", second);

        List<String> firstFiles = ids(run("SplitByEmailAttachmentsTask", first));
        List<String> secondFiles = ids(run("SplitByEmailAttachmentsTask", second));
        assertEquals(2, firstFiles.size());
        for (String file : List.of(firstFiles.get(0), firstFiles.get(1), secondFiles.get(0))) {
            // Processing an invoice file keeps the same transaction id.
            assertEquals(List.of(file), ids(run("InvoiceFileProcessorTask", file)));
        }

        // A child waits for its siblings; the last one carries the parent on.
        assertEquals(List.of(firstFiles.get(0)), ids(run("JoinInvoiceFilesTask", firstFiles.get(0))));
        assertEquals(List.of(first), ids(run("JoinInvoiceFilesTask", firstFiles.get(1))));
        assertEquals(List.of(second), ids(run("JoinInvoiceFilesTask", secondFiles.get(0))));

        // The first mail waits for the second; the two go on as one order in a new transaction.
        assertEquals(List.of(first), ids(run("JoinEmailsIntoOrderFile", first)));
        // The second mail's call returns a new transaction id, the order.
        String order = ids(run("JoinEmailsIntoOrderFile", second)).get(0);

        String csv = run("ProcessOrderFileTask", order).get(0).get("csv_results");
        // Worked result: a header, CRLF row ends, the description containing a comma quoted, items
        // in mail and invoice order, and the unit price, 10.00 for the Widget line whose total is
        // 20.00.
        assertEquals("name,description,price\r\nWidget,\"Blue widget, large\",10.00\r\nBolt,Steel bolt M8,0.50\r\n"
                + "Cable,USB-C cable 2 m,7.50\r\nLamp,Desk lamp,35.00\r\nBulb,LED bulb E27,3.25\r\n", csv);
        // The CSV goes back in as the csv_results column, and the task completes the order and
        // exports it unchanged.
        assertEquals(Map.of("_sys_transaction_id", order, "_sys_transaction_status", "SUBMISSION_COMPLETED", "csv_results", csv),
                run("FinalizeSubmissionAndPassResultsTask", order, "csv_results=" + csv).get(0));
    }

    @Test
    void mailIsReadOnlyInSubmissionAndMustBeTheOnlyOneWithItsSubject() throws Exception {
        // A transaction with no submission status: the task exports only its id, with no status
        // column.
        Transaction intake = transactions.startNewTransaction();
        assertEquals(List.of(Map.of("_sys_transaction_id", intake.getUuid().toString())),
                run("InputEmailProcessingTask", intake.getUuid().toString()));

        // With no invoices no mail is sent, and zero mails with that subject count as the wrong
        // number.
        String missing = submission();
        assertEquals("HAS_ERROR", run("InputEmailProcessingTask", missing).get(0).get("_sys_transaction_status"));
        // The error is read from the same datastore through ErrorRepository.
        assertTrue(new ErrorRepository(transactions.getDao().getConnectionSource()).findAll(UUID.fromString(missing))
                .get(0).getMessage().contains("Wrong number of emails with subject " + missing));
    }

    /**
     * A transaction in submission, and a mail to the robot with its id as the subject and the invoices
     * attached.
     */
    private static String submission(String... invoices) throws Exception {
        // Created in SUBMISSION_IN_PROGRESS, unlike the transaction the second test starts
        // directly.
        Transaction transaction = transactions.create(new TransactionBuilder().byStatus("SUBMISSION_IN_PROGRESS"));
        // With no invoices no mail is sent, which is how the second test gets a submission without
        // its mail.
        if (invoices.length > 0) {
            List<OdfEmailAttachment> attachments = new ArrayList<>();
            for (String invoice : invoices) {
                attachments.add(new OdfEmailAttachment(invoice, Files.readAllBytes(TestResourcesUtil.getResource("invoices/" + invoice)),
                        "application/pdf", false, null, null));
            }
            // The subject is the transaction id, the subject the error at the end of the second
            // test names.
            customer.sendMessage(OdfEmailMessage.builder().to(OdfEmailAddress.of("robot@regression.test"))
                    .subject(transaction.getUuid().toString()).text("Invoices attached").attachments(attachments).build());
        }
        return transaction.getUuid().toString();
    }

    /**
     * The launcher's datastore in the bot directory, with the settings given as name and value.
     */
    public static TransactionRepository datastore(Path botDir, String[]... settings) throws SQLException {
        // An H2 file database at datastore in the bot directory: MODE=MSSQLServer turns on H2's
        // SQL Server compatibility, DATABASE_TO_UPPER=FALSE keeps names in their given case, and
        // AUTO_SERVER=TRUE lets other connections open the same file while this one holds it.
        ConnectionSource datastore = new DatabaseModule().connectionSource(new DatabaseProperties("jdbc:h2:file:"
                + botDir.toAbsolutePath().resolve("datastore") + ";MODE=MSSQLServer;DATABASE_TO_UPPER=FALSE;AUTO_SERVER=TRUE",
                "sa", ""), new UseCaseSettings.Builder().code("BOT").name("BOT").versionAndModelVersion("1.0").build());
        ConfigRepository config = new ConfigRepository(datastore);
        // Each setting holds a name at index 0 and a value at index 1 and is saved as one
        // ConfigEntity row.
        for (String[] setting : settings) {
            ConfigEntity entity = new ConfigEntity(setting[0]);
            entity.setValue(setting[1]);
            config.create(entity);
        }
        return new TransactionRepository(datastore, new TransactionBuilder());
    }

    /**
     * An entry of the Control Tower's secure store, which the bot's secrets vault reads.
     */
    public static void secureEntry(String controlTower, String alias, String key, String value) throws Exception {
        // PUTs the entry as JSON built by concatenation, so key and value must hold no quotes or
        // backslashes; the response body is discarded.
        HttpClient.newHttpClient().send(HttpRequest.newBuilder(URI.create(controlTower + "/secure-store/entries/" + alias))
                .PUT(HttpRequest.BodyPublishers.ofString("{\"key\":\"" + key + "\",\"value\":\"" + value + "\"}")).build(),
                HttpResponse.BodyHandlers.discarding());
    }

    /**
     * Launches one task for one transaction and returns its exported rows, each a map from column
     * name to value.
     */
    public static List<Map<String, String>> run(String task, String transaction, String... columns) throws Exception {
        // Appends the transaction column last: run("X", "t1", "a=b") passes a=b, then
        // _sys_transaction_id=t1.
        String[] arguments = Arrays.copyOf(columns, columns.length + 1);
        arguments[columns.length] = "_sys_transaction_id=" + transaction;
        return BotTaskLauncher.launch(task, arguments).getExportResult().getRows();
    }

    public static List<String> ids(List<Map<String, String>> rows) {
        // Takes each exported row's _sys_transaction_id; a row without that column yields null.
        return rows.stream().map(row -> row.get("_sys_transaction_id")).collect(Collectors.toList());
    }
}
