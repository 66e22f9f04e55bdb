/*
 * Tests the mapper from AutoMlClientExample.objectMapper() on three DTOs. It reads ModelMetaInfo
 * through the registered deserializer, round-trips a Training with its error from the base
 * builder, and reads an ImportStatusResponse whose keys are partly missing.
 */
package com.dorsadex.spa.automl.client.dto;

import com.dorsadex.spa.automl.client.dto.models.ModelMetaInfo;
import com.dorsadex.spa.automl.client.dto.trainings.ModelTrainingStatus;
import com.dorsadex.spa.automl.client.dto.trainings.Training;
import com.dorsadex.spa.automl.client.dto.upload.ImportStatusResponse;
import com.dorsadex.spa.automl.client.example.AutoMlClientExample;
import com.fasterxml.jackson.databind.ObjectMapper;
import org.junit.jupiter.api.Test;

import java.util.Collections;
import java.util.Date;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

class JsonMappingTest {
    /**
     * JUnit makes a new test instance for each method, so each test gets its own mapper.
     */
    private final ObjectMapper mapper = AutoMlClientExample.objectMapper();

    @Test
    void modelMetaInfoIsReadThroughTheWrappedDeserializer() throws Exception {
        // artifactVersion is absent from the JSON, and only the three given fields are checked.
        ModelMetaInfo info = mapper.readValue("{\"modelId\":\"m\",\"artifactCode\":\"c\",\"modelType\":\"NER\"}", ModelMetaInfo.class);
        assertEquals("m", info.getModelId());
        assertEquals("c", info.getArtifactCode());
        assertEquals("NER", info.getModelType());
    }

    @Test
    void trainingBuiltWithAnErrorSurvivesAJsonRoundTrip() throws Exception {
        Training training = Training.builder().id("t").startTime(new Date(5))
                .parameters(Collections.singletonMap("k", "v")).trainingStatus(ModelTrainingStatus.FAILED)
                .error("quota exceeded").build();
        Training read = mapper.readValue(mapper.writeValueAsString(training), Training.class);
        // The equality check relies on Training's equals; the error is also checked on its own,
        // since it is a field of the base class.
        assertEquals(training, read);
        assertEquals("quota exceeded", read.getError());
    }

    @Test
    void importStatusKeepsEmptySetsForMissingKeys() throws Exception {
        ImportStatusResponse status = mapper.readValue("{\"importId\":\"i\",\"models\":[\"m1\"]}", ImportStatusResponse.class);
        assertEquals("i", status.getImportId());
        // artifacts is absent from the JSON but reads as an empty set, not null.
        assertTrue(status.getArtifacts().isEmpty());
        assertEquals(Collections.singleton("m1"), status.getModels());
    }
}
