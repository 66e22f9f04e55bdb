/*
 * Groups products into invoices for a join step. The join is scoped by a key that includes the run
 * id, products are read through the product repository and invoices are written through the
 * invoice repository. A group is accepted only when exactly three products are offered, and
 * transformEntities then builds one Invoice holding those products, with each product linked back
 * to it.
 */
package com.dorsadex.odf2.regression.task;

import com.dorsadex.odf2.compiler.BotTask;
import com.dorsadex.odf2.core.cdi.Requires;
import com.dorsadex.odf2.core.orm.repository.TransactionalEntityRepository;
import com.dorsadex.odf2.core.task.iteration.join.JoinTransactionTask;
import com.dorsadex.odf2.core.dorsatix.BpRunId;
import com.dorsadex.odf2.regression.bundle.module.RepositoryModule;
import com.dorsadex.odf2.regression.bundle.model.Invoice;
import com.dorsadex.odf2.regression.bundle.model.Product;
import com.dorsadex.odf2.regression.bundle.repository.InvoiceRepository;
import com.dorsadex.odf2.regression.bundle.repository.ProductRepository;

import java.util.Collection;
import java.util.Collections;
import java.util.UUID;

import javax.inject.Inject;

import org.slf4j.Logger;

/**
 * Takes NUMBER_OF_PRODUCTS_FOR_INVOICE products and creates from them Invoice
 */
@BotTask
@Requires(RepositoryModule.class)
public class JoinInvoiceTask implements JoinTransactionTask<Product, Invoice> {

    /**
     * chooseEntitiesForJoin compares against this with ==, so two or four products are both
     * rejected.
     */
    public static final int NUMBER_OF_PRODUCTS_FOR_INVOICE = 3;

    private final InvoiceRepository invoiceRepository;
    private final ProductRepository productRepository;
    private final UUID bpRunId;
    private final Logger logger;

    @Inject
    public JoinInvoiceTask(InvoiceRepository invoiceRepository,
                           ProductRepository productRepository,
                           @BpRunId UUID bpRunId, Logger logger) {
        this.invoiceRepository = invoiceRepository;
        this.productRepository = productRepository;
        this.bpRunId = bpRunId;
        this.logger = logger;
    }

    @Override
    public String getKey() {
        // Appending the run id gives each run its own join key, so products from different runs
        // are keyed apart.
        return "odf2-regression-bp-product-join-key-" + bpRunId;
    }

    @Override
    public TransactionalEntityRepository<Product> getInputEntityRepository() {
        return productRepository;
    }

    @Override
    public TransactionalEntityRepository<Invoice> getOutputEntityRepository() {
        return invoiceRepository;
    }

    @Override
    public Collection<Product> chooseEntitiesForJoin(Collection<Product> entities) {

        // With exactly three candidates the same collection is returned unchanged. Any other count
        // returns an empty list, so no products are chosen.
        if (entities.size() == NUMBER_OF_PRODUCTS_FOR_INVOICE) {
            logger.info("Products joined into Invoice.");
            return entities;
        }
        return Collections.emptyList();
    }

    @Override
    public Invoice transformEntities(Collection<Product> products) {
        Invoice invoice = new Invoice();
        // Links are set on both sides: each product points to the new invoice, and the invoice is
        // given the collection that was passed in.
        products.forEach(product -> product.setInvoice(invoice));

        invoice.setProducts(products);
        return invoice;
    }

}
