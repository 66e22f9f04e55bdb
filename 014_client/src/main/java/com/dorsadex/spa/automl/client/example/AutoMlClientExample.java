/*
 * Runs the client's parsing steps on local data without calling the service. It builds a Feign
 * Response by hand and prints the correlation id and content type that AutoMlServiceHttpUtils
 * reads from it. Then one ObjectMapper reads a ModelMetaInfo, writes and reads back a Training,
 * and reads an ImportStatusResponse. objectMapper() is also the mapper JsonMappingTest uses, so
 * changing it affects both.
 */
package com.dorsadex.spa.automl.client.example;

import com.dorsadex.spa.automl.client.dto.models.ModelMetaInfo;
import com.dorsadex.spa.automl.client.dto.trainings.ModelTrainingStatus;
import com.dorsadex.spa.automl.client.dto.trainings.Training;
import com.dorsadex.spa.automl.client.dto.upload.ImportStatusResponse;
import com.dorsadex.spa.automl.client.util.AutoMlServiceHttpUtils;
import com.dorsadex.spa.automl.client.util.CustomBeanDeserializerModifier;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.module.SimpleModule;

import feign.Request;
import feign.Response;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/**
 * Reads the headers of an AutoML service response and parses its JSON bodies, as a client of the
 * service does: a response with a correlation id and a CSV content type, a ModelMetaInfo through
 * the registered deserializer modifier, and JSON round trips of Training and ImportStatusResponse.
 */
public final class AutoMlClientExample {
    private AutoMlClientExample() {
    }

    /**
     * Each call builds a new mapper with CustomBeanDeserializerModifier registered through a
     * SimpleModule.
     */
    public static ObjectMapper objectMapper() {
        return new ObjectMapper()
                .registerModule(new SimpleModule().setDeserializerModifier(new CustomBeanDeserializerModifier()));
    }

    public static void main(String[] args) throws Exception {
        Map<String, Collection<String>> headers = new HashMap<>();
        // Two values for the correlation header; as AutoMlServiceHttpUtilsTest expects, the first
        // one, corr-42, is printed.
        headers.put("x-correlation-id", Arrays.asList("corr-42", "corr-43"));
        // getContentType drops the charset parameter, so this prints text/csv.
        headers.put("content-type", Collections.singletonList("text/csv; charset=ISO-8859-1"));
        // The request has empty headers and a null body; it only fills the request the response
        // builder is given.
        Response response = Response.builder()
                .status(200)
                .reason("OK")
                .headers(headers)
                .request(Request.create(Request.HttpMethod.GET, "http://127.0.0.1/trainings",
                        Collections.emptyMap(), null, StandardCharsets.UTF_8, null))
                .build();
        // orElse prints '-' when the header is absent.
        System.out.println("correlation id: " + AutoMlServiceHttpUtils.getCorrelationId(response).orElse("-"));
        System.out.println("content type: " + AutoMlServiceHttpUtils.getContentType(response));

        ObjectMapper mapper = objectMapper();
        ModelMetaInfo metaInfo = mapper.readValue(
                "{\"modelId\":\"m-1\",\"artifactCode\":\"invoices\",\"artifactVersion\":\"1.2\",\"modelType\":\"NER\"}",
                ModelMetaInfo.class);
        System.out.println("model: " + metaInfo.getModelId() + " " + metaInfo.getArtifactCode() + " "
                + metaInfo.getArtifactVersion() + " " + metaInfo.getModelType());

        // startTime is epoch zero and parameters holds one entry.
        Training training = Training.builder()
                .id("t-1")
                .artifactCode("invoices")
                .artifactVersion("1.2")
                .startTime(new Date(0))
                .parameters(Collections.singletonMap("epochs", "3"))
                .trainingStatus(ModelTrainingStatus.COMPLETED)
                .build();
        String trainingJson = mapper.writeValueAsString(training);
        System.out.println("training: " + trainingJson);
        // Prints true only if Training's equals holds across the JSON written and read back.
        System.out.println("training read back equal: " + training.equals(mapper.readValue(trainingJson, Training.class)));

        // The JSON has no models key; as JsonMappingTest expects, it reads as an empty set, which
        // prints as [].
        ImportStatusResponse importStatus = mapper.readValue(
                "{\"importId\":\"i-7\",\"status\":\"DONE\",\"artifacts\":[\"a1\",\"a2\"]}", ImportStatusResponse.class);
        System.out.println("import: " + importStatus.getImportId() + " " + importStatus.getStatus() + " artifacts="
                + importStatus.getArtifacts() + " models=" + importStatus.getModels());
    }
}
