/*
 * Reads two headers from a Feign response: the correlation ID, if present, and a content type cut
 * down to its bare media type. A missing, blank or JSON-like content type becomes JSON in UTF-8.
 */
package com.dorsadex.spa.automl.client.util;

import com.google.common.collect.Iterables;

import feign.Response;

import java.util.Collection;
import java.util.Map;
import java.util.Optional;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.lang3.StringUtils;

public final class AutoMlServiceHttpUtils {
    public static final String HEADER_CORRELATION_ID = "X-Correlation-ID";

    private AutoMlServiceHttpUtils() {
    }

    public static Optional<String> getCorrelationId(Response response) {
        final Map<String, Collection<String>> headers = response.headers();
        // A null header map, a missing header and an empty value list all give Optional.empty().
        if (headers == null) {
            return Optional.empty();
        }
        final Collection<String> correlationIdValues = headers.get(HEADER_CORRELATION_ID);
        if (CollectionUtils.isEmpty(correlationIdValues)) {
            return Optional.empty();
        }
        //if there are more than one correlationId take just the first one
        return Optional.of(correlationIdValues.iterator().next());
    }

    public static String getContentType(Response response) {
        final Collection<String> contentTypeValues = response.headers().get("Content-Type");
        String contentType = "application/json;charset=UTF-8";
        if (CollectionUtils.isNotEmpty(contentTypeValues)) {
            contentType = Iterables.getFirst(contentTypeValues, "application/json;charset=UTF-8");
            // For example, "text/csv; charset=UTF-8" becomes "text/csv", while
            // "application/problem+json" or a blank or null first value becomes the JSON default.
            // With no Content-Type header at all, the default is kept.
            if (!StringUtils.isNotBlank(contentType) || StringUtils.containsIgnoreCase(contentType, "json")) {
                contentType = "application/json;charset=UTF-8";
            } else {
                contentType = contentType.split(";")[0];
            }
        }
        return contentType;
    }

}
