/*
 * Reads a product from an XML OCR result fetched by URL. The document is parsed into a DOM, and
 * six XPath expressions, compiled once in the constructor and reused, each select the second cell
 * of one row of the table block. The text of every formatting node under that cell is joined line
 * by line into one string, and the six strings fill the family, sku, name, description, price and
 * tax rate of a new Product. Download, parse and XPath failures are logged and rethrown as
 * OdfException.
 */
package com.dorsadex.odf2.regression.service;

import com.dorsadex.odf2.core.OdfException;
import com.dorsadex.odf2.regression.bundle.model.Product;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.StringReader;
import java.math.BigDecimal;
import java.net.URL;

import javax.inject.Inject;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpression;
import javax.xml.xpath.XPathExpressionException;
import javax.xml.xpath.XPathFactory;

import org.slf4j.Logger;
import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

public class ProductXpathReader {

    private final Logger logger;
    private final DocumentBuilderFactory builderFactory;
    private final XPathExpression familyExpression;
    private final XPathExpression skuExpression;
    private final XPathExpression nameExpression;
    private final XPathExpression descriptionExpression;
    private final XPathExpression priceExpression;
    private final XPathExpression taxExpression;

    /**
     * Rows 1 to 6 of the table block, column 2, hold family, sku, name, description, price and tax
     * rate in that order; the // steps match line and formatting nodes at any depth below each
     * par.
     */
    private static final String FAMILY_EXPRESSION = "/document/page/block[@blockType='Table']/row[1]/cell[2]/text/par//line//formatting";
    private static final String SKU_EXPRESSION = "/document/page/block[@blockType='Table']/row[2]/cell[2]/text/par//line//formatting";
    private static final String NAME_EXPRESSION = "/document/page/block[@blockType='Table']/row[3]/cell[2]/text/par//line//formatting";
    private static final String DESCRIPTION_EXPRESSION = "/document/page/block[@blockType='Table']/row[4]/cell[2]/text/par//line//formatting";
    private static final String PRICE_EXPRESSION = "/document/page/block[@blockType='Table']/row[5]/cell[2]/text/par//line//formatting";
    private static final String TAX_EXPRESSION = "/document/page/block[@blockType='Table']/row[6]/cell[2]/text/par//line//formatting";

    @Inject
    public ProductXpathReader(Logger logger) throws XPathExpressionException {
        this.logger = logger;
        // The factory is kept, and a new DocumentBuilder is made on each readFromURL call.
        this.builderFactory = DocumentBuilderFactory.newInstance();
        XPath xPath = XPathFactory.newInstance().newXPath();
        this.familyExpression = xPath.compile(FAMILY_EXPRESSION);
        this.skuExpression = xPath.compile(SKU_EXPRESSION);
        this.nameExpression = xPath.compile(NAME_EXPRESSION);
        this.descriptionExpression = xPath.compile(DESCRIPTION_EXPRESSION);
        this.priceExpression = xPath.compile(PRICE_EXPRESSION);
        this.taxExpression = xPath.compile(TAX_EXPRESSION);
    }

    public Product readFromURL(String url) {
        // Try-with-resources closes the stream on every path; a malformed URL throws
        // MalformedURLException, an IOException, so it lands in the downloading branch.
        try (BufferedInputStream in = new BufferedInputStream(new URL(url).openStream())) {
            DocumentBuilder builder = builderFactory.newDocumentBuilder();
            // external entities are never resolved
            builder.setEntityResolver((publicId, systemId) -> new InputSource(new StringReader("")));

            Document xmlDocument = builder.parse(in);

            Product product = new Product();
            product.setFamily(extractMultilineCellValue(xmlDocument, familyExpression));
            product.setSku(extractMultilineCellValue(xmlDocument, skuExpression));
            product.setName(extractMultilineCellValue(xmlDocument, nameExpression));
            product.setDescription(extractMultilineCellValue(xmlDocument, descriptionExpression));
            // The price text goes straight into BigDecimal, so an empty or non-numeric cell, or
            // one split over several lines, throws NumberFormatException, which none of the catch
            // blocks below handles.
            product.setPrice(new BigDecimal(extractMultilineCellValue(xmlDocument, priceExpression)));
            // Tax rate is kept as the raw cell text.
            product.setTaxRate(extractMultilineCellValue(xmlDocument, taxExpression));
            return product;
        } catch (SAXException e) {
            logger.error("OCR result parsing error", e);
            throw new OdfException("OCR result parsing error", e);
        } catch (IOException e) {
            logger.error("OCR result downloading error", e);
            throw new OdfException("OCR result downloading error", e);
        } catch (XPathExpressionException | ParserConfigurationException e) {
            logger.error("OCR result processing error", e);
            throw new OdfException("OCR result processing error", e);
        }
    }

    /**
     * Extracts multiline value from a table cell.
     *
     * @param document xml document to process
     * @param expression xpath expression
     * @return multiline cell's value
     * @throws XPathExpressionException if the expression does not meet requirements
     */
    private String extractMultilineCellValue(Document document, XPathExpression expression) throws XPathExpressionException {
        NodeList nodes = (NodeList) expression.evaluate(document, XPathConstants.NODESET);
        StringBuilder cellValue = new StringBuilder();
        // Lines are joined with the platform line separator, so nodes "Blue" and "steel" give
        // "Blue", separator, "steel". With no matching nodes the result is an empty string, never
        // null.
        for (int c = 0; c < nodes.getLength(); c++) {
            Node line = nodes.item(c);
            if (c == 0) {
                cellValue.append(line.getTextContent());
            } else {
                cellValue.append(System.lineSeparator()).append(line.getTextContent());
            }
        }
        return cellValue.toString();
    }
}
