/*
 * Runs OCR through the older generation's client, with S3 as the exchange point. submit uploads
 * the document's bytes under a fresh random key and hands the server that object's URL. getResult
 * asks the server for the task, and once it is completed copies the server's XML result into the
 * same bucket as '<task id>.xml' and returns that object's URL.
 */
package com.dorsadex.odf2.service.ocr;

import com.dorsadex.odf.ocr.domain.OcrTask;
import com.dorsadex.odf2.core.OdfException;
import com.dorsadex.odf2.service.s3.S3Bucket;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.Optional;
import java.util.UUID;

/**
 * The OCR SDK 12 server, through the older generation's client. A document is put into an S3 bucket,
 * from where the server fetches it, and the document read is kept in the same bucket.
 */
public class OcrSdk12Service implements OcrService {

    private final com.dorsadex.odf2.core.dorsatix.service.ocr.OcrService server;
    private final S3Bucket bucket;

    public OcrSdk12Service(com.dorsadex.odf2.core.dorsatix.service.ocr.OcrService server, S3Bucket bucket) {
        this.server = server;
        this.bucket = bucket;
    }

    @Override
    public String submit(OcrInputDocument document, OcrConfiguration configuration) {
        // A random key keeps documents from overwriting each other, so submitting the same
        // document twice stores two objects and submits two OCR tasks.
        String key = UUID.randomUUID().toString();
        bucket.put(document.getContent(), key);
        return server.submit(bucket.getUrl(key).toExternalForm(), configuration).getId();
    }

    @Override
    public Optional<OcrResult> getResult(String ocrTaskId) {
        OcrTask ocrTask = server.getTask(ocrTaskId);
        if (ocrTask.getStatus().isFailed()) {
            throw new OdfException(String.format("OCR task '%s' ended %s", ocrTaskId, ocrTask.getStatus()));
        }
        if (!ocrTask.getStatus().isCompleted()) {
            return Optional.empty();
        }
        // The key depends only on the task id, so asking again after completion downloads the
        // result again and replaces the same object; task 'abc' gives 'abc.xml'.
        String key = ocrTaskId + ".xml";
        try (InputStream xml = new URL(ocrTask.getResultUrl()).openStream()) {
            bucket.put(xml.readAllBytes(), key);
        } catch (IOException e) {
            throw new OdfException("OCR result not read from " + ocrTask.getResultUrl(), e);
        }
        return Optional.of(new OcrResult(ocrTask, bucket.getUrl(key).toExternalForm()));
    }
}
