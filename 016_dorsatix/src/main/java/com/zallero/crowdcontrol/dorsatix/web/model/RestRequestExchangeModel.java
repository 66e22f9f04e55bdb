/*
 * Describes one REST call as a value built in steps; it has only getters, so it is set only
 * through the builder. The builder writes straight into a single model instance, and build returns
 * that same instance. The type parameter is only the response type, and responseType fixes it by
 * recasting the same builder rather than copying it.
 */
package com.zallero.crowdcontrol.dorsatix.web.model;

import lombok.Getter;

import org.springframework.core.ParameterizedTypeReference;
import org.springframework.http.HttpMethod;
import org.springframework.http.MediaType;

/**
 * One REST call of the bot to Control Tower: path below the application, method, body, media types
 * and the type the response body is read as.
 */
@Getter
public class RestRequestExchangeModel<T> {
    private String serviceUrl;
    private HttpMethod method;
    private Object entity;
    private MediaType contentType;
    private MediaType acceptType;
    private ParameterizedTypeReference<T> responseType;

    /**
     * Starts at Object. A model built without calling responseType is a
     * RestRequestExchangeModel<Object> whose responseType is null.
     */
    public static Builder<Object> newBuilder() {
        return new Builder<>();
    }

    public static class Builder<T> {
        /**
         * One model per builder. Because build hands out this instance, setter calls after build
         * change the model already returned, and calling build twice gives the same object.
         */
        private final RestRequestExchangeModel<T> model = new RestRequestExchangeModel<>();

        public Builder<T> serviceUrl(String serviceUrl) {
            model.serviceUrl = serviceUrl;
            return this;
        }

        public Builder<T> method(HttpMethod method) {
            model.method = method;
            return this;
        }

        public Builder<T> entity(Object entity) {
            model.entity = entity;
            return this;
        }

        public Builder<T> contentType(MediaType contentType) {
            model.contentType = contentType;
            return this;
        }

        public Builder<T> acceptType(MediaType acceptType) {
            model.acceptType = acceptType;
            return this;
        }

        @SuppressWarnings("unchecked")
        public <R> Builder<R> responseType(ParameterizedTypeReference<R> responseType) {
            // The unchecked cast holds at run time because generics are erased. The builder and
            // its model stay the same objects, only seen under the new type R, so values set
            // earlier are kept.
            Builder<R> builder = (Builder<R>) this;
            builder.model.responseType = responseType;
            return builder;
        }

        public RestRequestExchangeModel<T> build() {
            return model;
        }
    }
}
