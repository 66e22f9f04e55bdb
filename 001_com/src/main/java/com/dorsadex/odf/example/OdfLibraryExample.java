/*
 * Wires one bot run by hand and drives each library job once on made-up input, printing each
 * result. A Scraper with an empty configuration carries the run's context variables, and one
 * DorsaTixNodeExecutor over it feeds the datastore adapter, the plugin factory, S3Manager and
 * SecurityUtils, so all share that context and log. A transaction is split, processed, printed in
 * both JSON formats, saved and reloaded; then a note goes to S3, a vault entry is stored and read
 * back, and the note is copied to an SMB share.
 */
package com.dorsadex.odf.example;

import com.amazonaws.client.builder.AwsClientBuilder.EndpointConfiguration;
import com.amazonaws.services.s3.AmazonS3;
import com.amazonaws.services.s3.AmazonS3ClientBuilder;
import com.dorsadex.bot.service.SecureEntryDTO;
import com.dorsadex.odf.api.domain.Document;
import com.dorsadex.odf.api.domain.Field;
import com.dorsadex.odf.api.domain.Transaction;
import com.dorsadex.odf.processor.DocumentConverter;
import com.dorsadex.odf.processor.DocumentProcessor;
import com.dorsadex.odf.service.DatastoreTransactionService;
import com.dorsadex.odf.service.TransactionService;
import com.dorsadex.odf.service.serialization.BusinessProcessFormats;
import com.dorsadex.odf.service.serialization.InternalStorageFormats;
import com.dorsadex.rpa.core.datastore.DataStoreInsert;
import com.dorsadex.rpa.core.datastore.DataStoreQuery;
import com.dorsadex.rpa.core.plugin.DorsaTixNodeExecutor;
import com.dorsadex.rpa.core.plugin.PluginAdapterFactory;
import com.dorsadex.rpa.core.plugin.datastore.DatastorePluginDorsatixAdapter;
import com.dorsadex.rpa.core.plugin.security.SecretsVaultPluginAdapter;
import com.dorsadex.rpa.core.security.SecurityUtils;
import com.dorsadex.rpa.core.storage.S3KeyBuilder;
import com.dorsadex.rpa.core.storage.S3Manager;
import com.dorsadex.rpa.core.storage.ShareFolderManager;
import com.dorsadex.service.CachedWebServiceFactory;
import com.dorsadex.utils.security.DatabaseProperties;
import com.zallero.crowdcontrol.dorsatix.DorsaTixTaskItem;
import com.zallero.crowdcontrol.dorsatix.RunDto;
import com.zallero.crowdcontrol.dorsatix.plugin.security.provider.ISecureEntryProvider;
import com.zallero.crowdcontrol.dorsatix.plugin.security.provider.SecureStoreProvider;
import com.zallero.crowdcontrol.dorsatix.web.WebServiceConnectionProperties;

import groovy.lang.Binding;

import java.io.ByteArrayInputStream;
import java.io.StringReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.function.Predicate;
import java.util.stream.Collectors;

import org.dorsatix.definition.ScraperConfiguration;
import org.dorsatix.runtime.Scraper;
import org.dorsatix.runtime.scripting.BeanShellScriptEngine;
import org.slf4j.Logger;
import org.xml.sax.InputSource;

/**
 * Runs each job of the ODF v1 library once on made input, wired by hand as a bot script wires it in
 * its DorsaTix run, and prints the results. The hosts are the stand-ins on this machine: S3 at
 * {@code s3.endpoint}, the vault in the secure store of Control Tower at {@code controltower.url}, the
 * share at {@code share.url} (user: this OS user, password {@code share.password}); the datastore is
 * the H2 file {@code <bot.dir>/datastore}.
 */
public final class OdfLibraryExample {
    private OdfLibraryExample() {
    }

    public static void main(String[] args) throws Exception {
        // Made absolute once, so the scraper's directory and the H2 file URL name the same place;
        // the default is target/bot.
        Path botDir = Paths.get(System.getProperty("bot.dir", "target/bot")).toAbsolutePath();
        String s3Endpoint = System.getProperty("s3.endpoint", "127.0.0.1:18083");
        String shareUrl = System.getProperty("share.url", "smb://127.0.0.1:18445/share/");
        String controlTower = System.getProperty("controltower.url", "http://127.0.0.1:18080");

        RunDto run = new RunDto();
        // A fresh root run id, which BindingUtils.getBpRunId later reads back from the item as the
        // business-process run id.
        run.setRootRunUuid(UUID.randomUUID().toString());
        DorsaTixTaskItem item = new DorsaTixTaskItem();
        item.setRun(run);
        // The configuration is only an empty config element; the scraper serves to hold context
        // and to execute nodes built in code.
        Scraper scraper = new Scraper(new ScraperConfiguration(new InputSource(new StringReader("<config/>")),
                new BeanShellScriptEngine()), botDir.toString());
        scraper.addVariableToContext("item", item);
        // The H2 file sits in bot.dir; AUTO_SERVER=TRUE lets another process open the same file
        // while this one holds it, and DATABASE_TO_UPPER=FALSE keeps names as written.
        scraper.addVariableToContext("dataStoreProperties", new DatabaseProperties("jdbc:h2:file:"
                + botDir.resolve("datastore") + ";MODE=MSSQLServer;DATABASE_TO_UPPER=FALSE;AUTO_SERVER=TRUE", "sa", ""));
        scraper.addVariableToContext("s3EndpointUrl", s3Endpoint);
        scraper.addVariableToContext("internalApplicationHost", controlTower);
        scraper.addVariableToContext("internalApplicationContextPath", "");
        Map<String, ISecureEntryProvider> providers = new HashMap<>();
        // A HashMap rather than Map.of, because the provider goes under the null key, which Map.of
        // rejects.
        providers.put(null, new SecureStoreProvider(CachedWebServiceFactory.getInstance()
                .getOrCreateSecureStoreService(new WebServiceConnectionProperties(controlTower, "", null, null))));
        scraper.addVariableToContext("securityProviderMap", providers);
        // Map.of is immutable, so the item is copied into a HashMap to keep the binding's
        // variables writable.
        Binding binding = new Binding(new HashMap<>(Map.of("item", item)));
        DorsaTixNodeExecutor executor = new DorsaTixNodeExecutor(scraper);
        Logger log = executor.getLog();

        Transaction transaction = new Transaction();
        transaction.setId(UUID.randomUUID().toString());
        Document scan = new Document();
        scan.setId("scan");
        scan.setName("scan.pdf");
        scan.setType("Scan");
        scan.putAttribute("pages", "2");
        transaction.getDocs().add(scan);
        // Replaces the Scan with two Page documents, scan-1 and scan-2, whose origin is the scan.
        new PageSplitter().transform(transaction);
        // _sys_doc_id picks scan-1, which becomes an Invoice with total 120.50; as the processor
        // test shows, it then sits after scan-2.
        new InvoiceReader(binding, Map.of("_sys_doc_id", "scan-1")).transform(transaction);
        System.out.println("converted and processed: " + summary(transaction));
        // The same transaction in the business-process and in the internal storage JSON format.
        System.out.println("business JSON: " + BusinessProcessFormats.toJson(transaction));
        System.out.println("internal JSON: " + InternalStorageFormats.toJson(transaction));

        DatastorePluginDorsatixAdapter datastore = new DatastorePluginDorsatixAdapter(executor);
        DataStoreInsert insert = new DataStoreInsert(datastore);
        insert.setCreate(true);
        // The binding gives the service the run's task item, whose root run is stored with the
        // row, as the service test checks.
        TransactionService transactions = new DatastoreTransactionService(insert, new DataStoreQuery(datastore), log, binding);
        transactions.save(transaction);
        Transaction reloaded = transactions.byId(transaction.getId());
        // Lombok equality compares every document, origin and extracted field, so anything lost in
        // the storage round trip prints NOT as saved.
        System.out.println("saved and reloaded from " + DatastoreTransactionService.TRANSACTION_DS_NAME + ": "
                + summary(reloaded) + (reloaded.equals(transaction) ? ", as saved" : ", NOT as saved"));

        String bucket = "odf-example";
        // Path-style access keeps the bucket in the URL path, so the bare host and port endpoint
        // needs no per-bucket host name; us-east-1 is only the signing region.
        AmazonS3 amazonS3 = AmazonS3ClientBuilder.standard().withPathStyleAccessEnabled(true)
                .withEndpointConfiguration(new EndpointConfiguration("http://" + s3Endpoint, "us-east-1")).build();
        if (!amazonS3.doesBucketExistV2(bucket)) {
            amazonS3.createBucket(bucket);
        }
        PluginAdapterFactory plugins = new PluginAdapterFactory(executor);
        // S3Manager works through the plugin factory of the same run; putFile returns the URL that
        // getContent then reads back.
        S3Manager s3 = new S3Manager(log, bucket, executor.getSys(), plugins);
        byte[] note = ("Invoice scan of transaction " + transaction.getId()).getBytes(StandardCharsets.UTF_8);
        String url = s3.putFile(new S3KeyBuilder().folder("notes").originalFileName("note.txt").generate(),
                new ByteArrayInputStream(note), "text/plain");
        System.out.println("uploaded to S3: " + url + " holding \"" + new String(s3.getContent(url), StandardCharsets.UTF_8) + "\"");

        ((SecretsVaultPluginAdapter) plugins.getPluginAdapter(PluginAdapterFactory.PluginsEnum.SECRETS_VAULT))
                .putSecretsVault("erp", "ap-bot", "s3cret-" + transaction.getId().substring(0, 8));
        // Reads back the erp entry just stored, through the binding and the plugin factory.
        SecureEntryDTO entry = new SecurityUtils(binding, plugins).getSecureEntry("erp");
        System.out.println("vault entry erp: key " + entry.getKey() + ", value " + entry.getValue());

        // the stand-in share is a standalone server: no domain to look up referrals in
        System.setProperty("jcifs.smb.client.dfs.disabled", "true");
        // Empty domain; the user is the OS user and the password comes from share.password.
        ShareFolderManager share = new ShareFolderManager("", System.getProperty("user.name"),
                System.getProperty("share.password", "share-password"));
        // The default shareUrl ends in a slash, so the file lands as <transaction id>.txt inside
        // the share folder.
        share.uploadFile(shareUrl + transaction.getId() + ".txt", new ByteArrayInputStream(note));
        System.out.println("files on the share: " + share.listFiles(shareUrl, null));
    }

    /**
     * Gives id [doc (type, name, fields map), ...], e.g. t [scan-2 (Page, scan.pdf page 2, fields
     * null), ...], since a page has no extracted fields until it is processed.
     */
    private static String summary(Transaction transaction) {
        return transaction.getId() + " " + transaction.getDocs().stream()
                .map(doc -> doc.getId() + " (" + doc.getType() + ", " + doc.getName() + ", fields "
                        + doc.getExtractedFields() + ")")
                .collect(Collectors.joining(", ", "[", "]"));
    }

    /**
     * Splits each scan into one document per page.
     */
    private static class PageSplitter extends DocumentConverter {
        @Override
        protected Predicate<Document> getDocumentFilter() {
            // Only Scan documents are converted; every other document is left as it is.
            return document -> "Scan".equals(document.getType());
        }

        @Override
        protected Set<Document> convertDocument(Document doc) {
            Set<Document> pages = new LinkedHashSet<>();
            // The pages attribute must be a number, re-parsed on each loop test: "2" yields pages
            // 1 and 2, while "0" yields an empty set, which removes the scan.
            for (int page = 1; page <= Integer.parseInt(doc.getAttributes().get("pages")); page++) {
                Document document = new Document();
                // Ids and names derive from the scan, e.g. scan-1 and scan.pdf page 1; the
                // LinkedHashSet keeps page order.
                document.setId(doc.getId() + "-" + page);
                document.setName(doc.getName() + " page " + page);
                document.setType("Page");
                document.setOrigin(doc);
                pages.add(document);
            }
            return pages;
        }
    }

    /**
     * Reads the invoice on the step's document.
     */
    private static class InvoiceReader extends DocumentProcessor {
        InvoiceReader(Binding binding, Map<String, String> params) {
            // params carry _sys_doc_id, which chooses the document that processDocument receives.
            super(binding, params);
        }

        @Override
        protected Document processDocument(Document doc) {
            doc.setType("Invoice");
            // Changes the document in place; the HashMap copy keeps the fields map open to later
            // puts, which a Map.of map would refuse.
            doc.setExtractedFields(new HashMap<>(Map.of("total", Field.of("120.50"))));
            return doc;
        }
    }
}
