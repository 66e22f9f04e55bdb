/*
 * Turns the input pictures of one transaction into products. findInputEntities loads the
 * transaction's InputPicture rows, processInputEntities builds one Product per picture by reading
 * the document at the picture's OCR result URL through ProductXpathReader, and
 * saveBusinessEntities stores the batch with a single createAll call. The generic types line up so
 * that the pictures found by the first method fit the second, and the products it returns fit the
 * third.
 */
package com.dorsadex.odf2.regression.task;

import com.dorsadex.odf2.compiler.BotTask;
import com.dorsadex.odf2.core.cdi.Requires;
import com.dorsadex.odf2.core.task.processing.InputConverterTask;
import com.dorsadex.odf2.regression.bundle.module.RepositoryModule;
import com.dorsadex.odf2.regression.bundle.model.InputPicture;
import com.dorsadex.odf2.regression.bundle.model.Product;
import com.dorsadex.odf2.regression.bundle.repository.InputPictureRepository;
import com.dorsadex.odf2.regression.bundle.repository.ProductRepository;
import com.dorsadex.odf2.regression.module.RegressionUtilityModule;
import com.dorsadex.odf2.regression.service.ProductXpathReader;

import java.util.Collection;
import java.util.UUID;
import java.util.stream.Collectors;

import javax.inject.Inject;

import org.slf4j.Logger;

/**
 * Converts each InputPicture into new Product read from its OCR result
 */
@BotTask
@Requires({RepositoryModule.class, RegressionUtilityModule.class})
public class InputPictureConverterTask implements InputConverterTask<InputPicture, Product> {

    private final InputPictureRepository inputPictureRepository;
    private final ProductRepository productRepository;
    private final Logger logger;
    private final ProductXpathReader productXpathReader;

    @Inject
    public InputPictureConverterTask(InputPictureRepository inputPictureRepository, ProductRepository productRepository,
                                     Logger logger, ProductXpathReader productXpathReader) {
        this.inputPictureRepository = inputPictureRepository;
        this.productRepository = productRepository;
        this.logger = logger;
        this.productXpathReader = productXpathReader;
    }

    @Override
    public Collection<InputPicture> findInputEntities(UUID transactionId) {
        return inputPictureRepository.findAll(transactionId);
    }

    @Override
    public Collection<Product> processInputEntities(Collection<InputPicture> inputs) {
        // One product per picture, in the collection's iteration order; an empty collection gives
        // an empty list.
        return inputs.stream()
                     .map(this::createProduct)
                     .collect(Collectors.toList());
    }

    @Override
    public void saveBusinessEntities(Collection<Product> businessEntities) {
        productRepository.createAll(businessEntities);
        // Logged after createAll returns, so the message does not appear if the batch insert
        // throws.
        logger.info("Saving business entities. InputPicture converted into Product");
    }

    private Product createProduct(InputPicture inputPicture) {
        // Depends on getOcrResultUrl already holding a value:
        // RetrievePictureOcrResultTask.doWithResult stores the OCR document XML link in that
        // field.
        return productXpathReader.readFromURL(inputPicture.getOcrResultUrl());
    }
}
