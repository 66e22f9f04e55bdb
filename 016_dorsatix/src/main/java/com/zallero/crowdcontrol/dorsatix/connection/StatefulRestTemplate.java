/*
 * Sends requests described by a RestRequestExchangeModel through one Spring RestTemplate. It
 * prefixes each service URL with the application path and sets the content and accept headers when
 * the model names them.
 */
package com.zallero.crowdcontrol.dorsatix.connection;

import com.zallero.crowdcontrol.dorsatix.web.model.RestRequestExchangeModel;

import java.util.Collections;

import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.ResponseEntity;
import org.springframework.web.client.RestTemplate;

/**
 * Calls the REST services below one application path.
 */
public class StatefulRestTemplate {

    private final String applicationPath;
    private final RestTemplate restTemplate = new RestTemplate();

    public StatefulRestTemplate(String applicationPath) {
        this.applicationPath = applicationPath;
    }

    /**
     * A 4xx answer throws HttpClientErrorException, a 5xx one HttpServerErrorException.
     */
    public <T> ResponseEntity<T> exchange(RestRequestExchangeModel<T> model) {
        HttpHeaders headers = new HttpHeaders();
        // Headers that the model leaves null are not sent, so RestTemplate falls back to what its
        // converters choose.
        if (model.getContentType() != null) {
            headers.setContentType(model.getContentType());
        }
        if (model.getAcceptType() != null) {
            headers.setAccept(Collections.singletonList(model.getAcceptType()));
        }
        // The URL is plain concatenation: applicationPath "/ctrl" and serviceUrl "/runs" give
        // "/ctrl/runs", so one of the two must carry the slash.
        return restTemplate.exchange(applicationPath + model.getServiceUrl(), model.getMethod(),
                new HttpEntity<>(model.getEntity(), headers), model.getResponseType());
    }
}
