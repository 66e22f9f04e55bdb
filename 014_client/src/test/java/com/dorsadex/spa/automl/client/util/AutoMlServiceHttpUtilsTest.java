/*
 * Tests the two header readers of AutoMlServiceHttpUtils on responses built by hand, each with at
 * most one header.
 */
package com.dorsadex.spa.automl.client.util;

import feign.Request;
import feign.Response;
import org.junit.jupiter.api.Test;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Optional;

import static org.junit.jupiter.api.Assertions.assertEquals;

class AutoMlServiceHttpUtilsTest {

    /**
     * A null name gives a response with no headers; otherwise the values become that header's
     * value list, in the order given.
     */
    private static Response response(String name, String... values) {
        Map<String, Collection<String>> headers = new HashMap<>();
        if (name != null) {
            headers.put(name, Arrays.asList(values));
        }
        return Response.builder().status(200).headers(headers)
                .request(Request.create(Request.HttpMethod.GET, "http://127.0.0.1/", Collections.emptyMap(), null,
                        StandardCharsets.UTF_8, null))
                .build();
    }

    @Test
    void correlationIdIsTheFirstValueOfTheHeaderInAnyCase() {
        // With two values the first one is returned; with no header the result is an empty
        // Optional.
        assertEquals(Optional.of("a"), AutoMlServiceHttpUtils.getCorrelationId(response("x-correlation-id", "a", "b")));
        assertEquals(Optional.empty(), AutoMlServiceHttpUtils.getCorrelationId(response(null)));
    }

    @Test
    void contentTypeKeepsTheMediaTypeAndFallsBackToJson() {
        // A media type keeps only its part before ';'. A JSON type, a blank value or a missing
        // header all give application/json;charset=UTF-8.
        assertEquals("text/csv", AutoMlServiceHttpUtils.getContentType(response("Content-Type", "text/csv; charset=ISO-8859-1")));
        assertEquals("application/json;charset=UTF-8", AutoMlServiceHttpUtils.getContentType(response("Content-Type", "application/json")));
        assertEquals("application/json;charset=UTF-8", AutoMlServiceHttpUtils.getContentType(response("Content-Type", " ")));
        assertEquals("application/json;charset=UTF-8", AutoMlServiceHttpUtils.getContentType(response(null)));
    }
}
