/*
 * Handles a finished OCR job for a transaction: doWithResult downloads the result XML from the
 * link in the OcrResult, parses out one text string and stores it as a Text tied to the current
 * transaction. The OCR service is the one qualified with @OcrSdk12, the same qualifier
 * SubmitPictureToOcrTask injects for submission.
 */
package com.dorsadex.odf2.iacd.task;

import com.dorsadex.odf2.compiler.BotTask;
import com.dorsadex.odf2.core.cdi.Requires;
import com.dorsadex.odf2.iacd.IacdRegressionModule;
import com.dorsadex.odf2.iacd.model.Text;
import com.dorsadex.odf2.iacd.repository.TextRepository;
import com.dorsadex.odf2.service.OcrModule;
import com.dorsadex.odf2.service.ocr.OcrResult;
import com.dorsadex.odf2.service.ocr.OcrSdk12;
import com.dorsadex.odf2.service.ocr.OcrService;
import com.dorsadex.odf2.service.s3.S3Service;
import com.dorsadex.odf2.transaction.CurrentTransaction;
import com.dorsadex.odf2.transaction.TransactionResult;
import com.dorsadex.odf2.transaction.task.ocr.ReceiveOcrResultTask;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.UUID;

import javax.inject.Inject;
import javax.xml.XMLConstants;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

@BotTask
@Requires({
        IacdRegressionModule.class,
        OcrModule.class
})
public class RetrieveOcrResultTask implements ReceiveOcrResultTask {
    private final OcrService ocrService;
    private final S3Service s3Service;
    private final CurrentTransaction currentTransaction;
    private final TextRepository textRepository;

    @Inject
    public RetrieveOcrResultTask(@OcrSdk12 OcrService ocrService, S3Service s3Service,
                                 CurrentTransaction currentTransaction, TextRepository textRepository) {
        this.ocrService = ocrService;
        this.s3Service = s3Service;
        this.currentTransaction = currentTransaction;
        this.textRepository = textRepository;
    }

    @Override
    public OcrService getOcrService() {
        return ocrService;
    }

    @Override
    public void doWithResult(OcrResult ocrResult, UUID transactionId, TransactionResult result) {
        byte[] xmlResult = s3Service.getObjectByUrl(ocrResult.getDocumentXmlLink());
        String recognizedText = parseOcrResult(xmlResult);

        // Links the Text to currentTransaction.get(), so this must run while the transaction being
        // handled is the current one.
        textRepository.create(new Text(currentTransaction.get(), recognizedText));
    }

    // Any parser, SAX or stream error is rethrown as IllegalStateException, so a malformed or
    // unreadable result fails the task instead of storing text.
    private String parseOcrResult(byte[] xmlResult) {
        try (ByteArrayInputStream inputStream = new ByteArrayInputStream(xmlResult)) {

            DocumentBuilderFactory documentBuilderFactory = DocumentBuilderFactory.newInstance();
            documentBuilderFactory.setFeature(XMLConstants.FEATURE_SECURE_PROCESSING, true);
            documentBuilderFactory.setAttribute(XMLConstants.ACCESS_EXTERNAL_DTD, "");
            documentBuilderFactory.setAttribute(XMLConstants.ACCESS_EXTERNAL_SCHEMA, "");
            // With DOCTYPE declarations disallowed, an XML result that contains one is rejected by
            // parse with a SAXException.
            documentBuilderFactory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);

            DocumentBuilder documentBuilder = documentBuilderFactory.newDocumentBuilder();

            Document document = documentBuilder.parse(new InputSource(inputStream));

            // getElementsByTagName searches all descendants, so each step takes the first match in
            // document order: only the first formatting element of the first line of the first
            // page is returned, and for a result with two lines the second is dropped.
            Element page = getElement(document, "page");
            Element block = getElement(page, "block");
            Element text = getElement(block, "text");
            Element par = getElement(text, "par");
            Element line = getElement(par, "line");
            Element formatting = getElement(line, "formatting");

            return formatting.getTextContent();
        } catch (ParserConfigurationException | SAXException | IOException e) {
            throw new IllegalStateException(e);
        }
    }

    // item(0) returns null when the tag is absent; the cast keeps null, and the next lookup or
    // getTextContent then throws NullPointerException, which the catch above does not wrap.
    private Element getElement(Document document, String name) {
        return (Element) document.getElementsByTagName(name).item(0);
    }

    private Element getElement(Element element, String name) {
        return (Element) element.getElementsByTagName(name).item(0);
    }
}
