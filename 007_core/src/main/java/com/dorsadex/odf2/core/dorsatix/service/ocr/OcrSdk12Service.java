/*
 * HTTP client of one OCR server, reached at the base URL given when it is built. submit and
 * getTask each build a request and pass it to send. send throws on any status other than 200;
 * otherwise it reads the body as XML into an OcrTaskResponse and returns that response's task. I/O
 * and interruption failures become OdfException.
 */
package com.dorsadex.odf2.core.dorsatix.service.ocr;

import com.dorsadex.odf.ocr.domain.OcrTask;
import com.dorsadex.odf.ocr.domain.OcrTaskResponse;
import com.dorsadex.odf2.core.OdfException;

import java.io.IOException;
import java.io.StringReader;
import java.net.URI;
import java.net.URLEncoder;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;

import javax.xml.bind.JAXB;

/**
 * The OCR SDK 12 server: {@code POST processImage?type=<OCR type>&url=<document URL>} takes a document
 * in and {@code GET getTaskStatus?taskId=<id>} tells how its task stands; both answer a response with
 * the task.
 */
public class OcrSdk12Service implements OcrService {

    /**
     * One client per service, reused for every call.
     */
    private final HttpClient httpClient = HttpClient.newHttpClient();
    private final String serverUrl;

    public OcrSdk12Service(String serverUrl) {
        this.serverUrl = serverUrl;
    }

    @Override
    public OcrTask submit(String documentUrl, OcrConfiguration configuration) {
        // The type goes in by its enum name, and the document URL is encoded so that its own ? and
        // & characters do not split the query.
        return send(HttpRequest.newBuilder(URI.create(serverUrl + "/processImage?type=" + configuration.getOcrType()
                + "&url=" + URLEncoder.encode(documentUrl, StandardCharsets.UTF_8)))
                .POST(HttpRequest.BodyPublishers.noBody()).build());
    }

    @Override
    public OcrTask getTask(String taskId) {
        return send(HttpRequest.newBuilder(URI.create(serverUrl + "/getTaskStatus?taskId="
                + URLEncoder.encode(taskId, StandardCharsets.UTF_8))).GET().build());
    }

    private OcrTask send(HttpRequest request) {
        try {
            HttpResponse<String> response = httpClient.send(request, HttpResponse.BodyHandlers.ofString());
            // Only 200 is accepted, so 201, 204 or a redirect all throw, and the message carries
            // the response body.
            if (response.statusCode() != 200) {
                throw new OdfException(String.format("OCR server answered %d to %s: %s", response.statusCode(),
                        request.uri(), response.body()));
            }
            return JAXB.unmarshal(new StringReader(response.body()), OcrTaskResponse.class).getTask();
        } catch (IOException e) {
            throw new OdfException("OCR server " + serverUrl + " is not reachable", e);
        } catch (InterruptedException e) {
            // Restores the interrupt flag that catching the exception cleared, so that callers can
            // still see it.
            Thread.currentThread().interrupt();
            throw new OdfException("Interrupted while calling OCR server " + serverUrl, e);
        }
    }
}
