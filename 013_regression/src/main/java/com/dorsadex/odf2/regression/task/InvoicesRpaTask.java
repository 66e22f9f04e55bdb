/*
 * Runs each invoice of a transaction through an InvoicePlaneRobot inside one browser session and
 * then writes the invoices back. findBusinessEntities loads the transaction's invoices, and
 * processBusinessEntities opens the RPA runner once and lets a single robot handle every invoice
 * in turn. saveBusinessEntities then updates each invoice, so any state the robot left on the
 * invoice objects is persisted. The runner is built in the constructor and shared by all calls on
 * this task instance.
 */
package com.dorsadex.odf2.regression.task;

import com.google.common.collect.ImmutableMap;
import com.dorsadex.odf2.compiler.BotTask;
import com.dorsadex.odf2.core.cdi.Requires;
import com.dorsadex.odf2.core.task.processing.BusinessEntityProcessorTask;
import com.dorsadex.odf2.core.dorsatix.rpa.RpaDriver;
import com.dorsadex.odf2.core.dorsatix.rpa.RpaFactory;
import com.dorsadex.odf2.core.dorsatix.rpa.RpaRunner;
import com.dorsadex.odf2.core.dorsatix.service.vault.SecretsVaultService;
import com.dorsadex.odf2.regression.bundle.module.RepositoryModule;
import com.dorsadex.odf2.regression.bundle.model.Invoice;
import com.dorsadex.odf2.regression.bundle.repository.InvoiceRepository;
import com.dorsadex.odf2.regression.rpa.InvoicePlaneRobot;

import java.util.Collection;
import java.util.UUID;

import javax.inject.Inject;

import org.openqa.selenium.Proxy;
import org.slf4j.Logger;

/**
 * Takes each Invoice from DB and processes it on InvoicePlane site with RPA.
 */
@BotTask(requireRpa = true)
@Requires(RepositoryModule.class)
public class InvoicesRpaTask implements BusinessEntityProcessorTask<Invoice> {

    private final RpaRunner rpaRunner;
    private final SecretsVaultService secretsVault;
    private final InvoiceRepository invoiceRepository;
    private final Logger logger;

    @Inject
    public InvoicesRpaTask(RpaFactory rpaFactory,
                           SecretsVaultService secretsVault,
                           InvoiceRepository invoiceRepository,
                           Logger logger) {
        // Browser options are fixed once per task: a private, clean session with proxy
        // autodetection, a maximized window, and closing after execute finishes. The autoit
        // options set a 30 ms delay between simulated keystrokes and turn off smart mouse
        // movement.
        this.rpaRunner = rpaFactory.builder(RpaDriver.CHROME)
                .closeOnCompletion(true)
                .maximizeOnStartup(true)
                .startInPrivate(true)
                .capability("cleanSession", true)
                .capability("extra.autoit.options", ImmutableMap.of(
                        "SendKeyDelay", 30,
                        "MouseSmartMove", false))
                .capability("proxy", new Proxy().setAutodetect(true))
                .build();
        this.secretsVault = secretsVault;
        this.invoiceRepository = invoiceRepository;
        this.logger = logger;
    }

    @Override
    public Collection<Invoice> findBusinessEntities(UUID transactionId) {
        return invoiceRepository.findAll(transactionId);
    }

    @Override
    public void processBusinessEntities(Collection<Invoice> invoices) {

        // All invoices share one driver and one robot. If processInvoice throws for one invoice,
        // the loop ends and later invoices in the collection are not processed in this call.
        rpaRunner.execute(driver -> {
            InvoicePlaneRobot robot = new InvoicePlaneRobot(driver, secretsVault, logger);

            for (Invoice invoice : invoices) {
                robot.processInvoice(invoice);
                logger.info("Invoice processed with RPA task: {}", invoice.getInvoiceNumber());
            }
        });
    }

    @Override
    public void saveBusinessEntities(Collection<Invoice> invoices) {
        // One repository update per invoice; an empty collection makes no calls.
        invoices.forEach(invoiceRepository::update);
    }

}
