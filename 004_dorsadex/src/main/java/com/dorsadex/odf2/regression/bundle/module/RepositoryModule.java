/*
 * Provides one singleton repository per bundle entity to Feather, each built on the injected
 * ConnectionSource after withTables has passed it through DatabaseModule.createMissingTables with
 * the full ENTITIES list. Whichever provider Feather calls first therefore runs the table check
 * for all entities, not just its own. Several repositories take another repository, so Feather
 * builds the dependency first: invoices need products, output emails need invoices, input emails
 * need attachments, and the invoice-file, processing-result and order-file repositories need
 * product items.
 */
package com.dorsadex.odf2.regression.bundle.module;

import com.j256.ormlite.support.ConnectionSource;
import com.dorsadex.odf2.core.cdi.OdfModule;
import com.dorsadex.odf2.core.orm.DatabaseModule;
import com.dorsadex.odf2.regression.bundle.model.EmailAttachment;
import com.dorsadex.odf2.regression.bundle.model.EmailProcessingResult;
import com.dorsadex.odf2.regression.bundle.model.InputEmail;
import com.dorsadex.odf2.regression.bundle.model.InputPicture;
import com.dorsadex.odf2.regression.bundle.model.Invoice;
import com.dorsadex.odf2.regression.bundle.model.InvoiceFile;
import com.dorsadex.odf2.regression.bundle.model.OrderFile;
import com.dorsadex.odf2.regression.bundle.model.OutputEmail;
import com.dorsadex.odf2.regression.bundle.model.Product;
import com.dorsadex.odf2.regression.bundle.model.ProductItem;
import com.dorsadex.odf2.regression.bundle.repository.EmailAttachmentRepository;
import com.dorsadex.odf2.regression.bundle.repository.EmailProcessingResultRepository;
import com.dorsadex.odf2.regression.bundle.repository.InputEmailRepository;
import com.dorsadex.odf2.regression.bundle.repository.InputPictureRepository;
import com.dorsadex.odf2.regression.bundle.repository.InvoiceFileRepository;
import com.dorsadex.odf2.regression.bundle.repository.InvoiceRepository;
import com.dorsadex.odf2.regression.bundle.repository.OrderFileRepository;
import com.dorsadex.odf2.regression.bundle.repository.OutputEmailRepository;
import com.dorsadex.odf2.regression.bundle.repository.ProductItemRepository;
import com.dorsadex.odf2.regression.bundle.repository.ProductRepository;

import java.sql.SQLException;
import java.util.Arrays;
import java.util.List;

import javax.inject.Singleton;

import org.codejargon.feather.Provides;

public class RepositoryModule implements OdfModule {

    /**
     * Every entity whose table this module checks. An entity left out of this list gets no table
     * from here, even if a repository for it is provided.
     */
    private static final List<Class<?>> ENTITIES = Arrays.asList(InputEmail.class, EmailAttachment.class,
            InvoiceFile.class, ProductItem.class, EmailProcessingResult.class, OrderFile.class, InputPicture.class,
            Product.class, Invoice.class, OutputEmail.class);

    /**
     * Requesting InvoiceRepository makes Feather build ProductRepository first, and because both
     * are singletons that product instance is the one every other consumer also gets.
     */
    @Provides
    @Singleton
    public InvoiceRepository invoiceRepository(
            ConnectionSource connectionSource,
            ProductRepository productRepository) throws SQLException {
        return new InvoiceRepository(withTables(connectionSource), productRepository);
    }

    @Provides
    @Singleton
    public InputPictureRepository inputPictureRepository(
            ConnectionSource connectionSource) throws SQLException {
        return new InputPictureRepository(withTables(connectionSource));
    }

    @Provides
    @Singleton
    public ProductRepository productRepository(
            ConnectionSource connectionSource) throws SQLException {
        return new ProductRepository(withTables(connectionSource));
    }

    /**
     * A single request here can run three providers in a chain, output email to invoice to
     * product, and so three withTables calls on the same connection source.
     */
    @Provides
    @Singleton
    public OutputEmailRepository outputEmailRepository(
            ConnectionSource connectionSource,
            InvoiceRepository invoiceRepository) throws SQLException {
        return new OutputEmailRepository(withTables(connectionSource), invoiceRepository);
    }

    /**
     * Needs EmailAttachmentRepository, so asking for input emails also builds the attachment
     * repository.
     */
    @Provides
    @Singleton
    public InputEmailRepository inputEmailRepository(
            ConnectionSource connectionSource,
            EmailAttachmentRepository emailAttachmentRepository) throws SQLException {
        return new InputEmailRepository(withTables(connectionSource), emailAttachmentRepository);
    }

    @Provides
    @Singleton
    public EmailAttachmentRepository emailAttachmentRepository(
            ConnectionSource connectionSource) throws SQLException {
        return new EmailAttachmentRepository(withTables(connectionSource));
    }

    /**
     * The three providers below all take this repository, and as a singleton they share one
     * instance of it.
     */
    @Provides
    @Singleton
    public ProductItemRepository productItemRepository(
            ConnectionSource connectionSource) throws SQLException {
        return new ProductItemRepository(withTables(connectionSource));
    }

    @Provides
    @Singleton
    public InvoiceFileRepository invoiceFileRepository(
            ConnectionSource connectionSource,
            ProductItemRepository productItemRepository) throws SQLException {
        return new InvoiceFileRepository(withTables(connectionSource), productItemRepository);
    }

    @Provides
    @Singleton
    public EmailProcessingResultRepository emailProcessingResultRepository(
            ConnectionSource connectionSource,
            ProductItemRepository productItemRepository) throws SQLException {
        return new EmailProcessingResultRepository(withTables(connectionSource), productItemRepository);
    }

    @Provides
    @Singleton
    public OrderFileRepository orderFileRepository(
            ConnectionSource connectionSource,
            ProductItemRepository productItemRepository) throws SQLException {
        return new OrderFileRepository(withTables(connectionSource), productItemRepository);
    }

    /**
     * The bundle's tables that the datastore lacks are created with the first repository.
     */
    private static ConnectionSource withTables(ConnectionSource connectionSource) throws SQLException {
        // This is static and keeps no flag, so it runs on every provider call: with all ten
        // providers used, the check over the ten entities runs ten times. An SQLException here
        // escapes the provider, and Feather then cannot build that repository.
        DatabaseModule.createMissingTables(connectionSource, ENTITIES);
        // The connection source comes back unchanged, so every repository works on the injected
        // one.
        return connectionSource;
    }
}
