/*
 * Joins the email results of one business-process run into a single order file. The join key is
 * built from the run id, so every instance in the same run shares it and different runs never do.
 * Entities are chosen for the join only when exactly two EmailProcessingResults are offered.
 * transformEntities then gathers all their products into one OrderFile named after the run id and
 * points each product at that order.
 */
package com.dorsadex.odf2.regression.task;

import com.dorsadex.odf2.compiler.BotTask;
import com.dorsadex.odf2.core.cdi.Requires;
import com.dorsadex.odf2.core.orm.repository.TransactionalEntityRepository;
import com.dorsadex.odf2.core.task.iteration.join.JoinTransactionTask;
import com.dorsadex.odf2.core.dorsatix.BpRunId;
import com.dorsadex.odf2.regression.bundle.module.RepositoryModule;
import com.dorsadex.odf2.regression.bundle.model.EmailProcessingResult;
import com.dorsadex.odf2.regression.bundle.model.OrderFile;
import com.dorsadex.odf2.regression.bundle.model.ProductItem;
import com.dorsadex.odf2.regression.bundle.repository.EmailProcessingResultRepository;
import com.dorsadex.odf2.regression.bundle.repository.OrderFileRepository;

import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.UUID;
import java.util.stream.Collectors;

import javax.inject.Inject;

import org.slf4j.Logger;

@BotTask
@Requires(RepositoryModule.class)
public class JoinEmailsIntoOrderFile implements JoinTransactionTask<EmailProcessingResult, OrderFile> {

    /**
     * Fixed join size. With 1 or 3 candidates, chooseEntitiesForJoin returns an empty collection;
     * only a count of exactly 2 is passed on.
     */
    public static final int NUMBER_OF_EMAILS_PER_ORDER = 2;

    private final EmailProcessingResultRepository emailProcessingResultRepository;
    private final OrderFileRepository orderFileRepository;
    private final UUID bpRunId;
    private final Logger logger;

    @Inject
    public JoinEmailsIntoOrderFile(EmailProcessingResultRepository emailProcessingResultRepository,
                                   OrderFileRepository orderFileRepository,
                                   @BpRunId UUID bpRunId,
                                   Logger logger) {
        this.emailProcessingResultRepository = emailProcessingResultRepository;
        this.orderFileRepository = orderFileRepository;
        this.bpRunId = bpRunId;
        this.logger = logger;
    }

    @Override
    public String getKey() {
        // The key is the fixed prefix followed by the run UUID, which ties the join to this run.
        return "odf2-regression-bp-order-join-key-" + bpRunId;
    }

    @Override
    public TransactionalEntityRepository<EmailProcessingResult> getInputEntityRepository() {
        return emailProcessingResultRepository;
    }

    @Override
    public TransactionalEntityRepository<OrderFile> getOutputEntityRepository() {
        return orderFileRepository;
    }

    @Override
    public Collection<EmailProcessingResult> chooseEntitiesForJoin(Collection<EmailProcessingResult> entities) {
        // When the size matches, the collection passed in is returned as is. Any other count
        // returns an immutable empty list, so nothing is joined on that call.
        if (entities.size() == NUMBER_OF_EMAILS_PER_ORDER) {
            return entities;
        }
        return Collections.emptyList();
    }

    @Override
    public OrderFile transformEntities(Collection<EmailProcessingResult> emailProcessingResults) {
        OrderFile orderFile = new OrderFile();
        // The name is the run UUID plus .csv. ProcessOrderFileTask later uploads the report under
        // this name, so each run produces one object key.
        orderFile.setName(bpRunId.toString() + ".csv");
        List<ProductItem> productItemList = emailProcessingResults.stream()
                .flatMap(emailProcessingResult -> emailProcessingResult.getProducts().stream())
                .collect(Collectors.toList());
        // Each product's order back-reference is set before the list is attached, so both sides of
        // the relation point at the new order.
        productItemList.forEach(productItem -> productItem.setOrder(orderFile));
        logger.info("Order created with name: {}", orderFile.getName());
        orderFile.setProducts(productItemList);
        return orderFile;
    }
}
