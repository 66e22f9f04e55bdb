/*
 * build() asks the subclass's instance() for an empty object and then runs fill, which copies the
 * error and, in overrides, the subclass's fields.
 */
package com.dorsadex.spa.automl.client.dto;

/**
 * Base of the AutoML responses that carry the error the service reported for the request. The error
 * is set through the response's builder; subclasses add their own fields in their builder's fill.
 */
public abstract class BaseAutoMlErrorAwareResponse {
    /**
     * Set only by Builder.fill; there is no setter.
     */
    private String error;

    protected BaseAutoMlErrorAwareResponse() {
    }

    public String getError() {
        return error;
    }

    public abstract static class Builder<T extends BaseAutoMlErrorAwareResponse> {
        /**
         * Held until build; every instance built from one builder gets the same error.
         */
        private String error;

        protected Builder() {
        }

        /**
         * This returns Builder<T>, not the subclass's builder, so after error() only base methods
         * and build can be chained without a cast.
         */
        public Builder<T> error(String error) {
            this.error = error;
            return this;
        }

        /**
         * Returns a new, empty response of the built type.
         */
        protected abstract T instance();

        /**
         * Copies the base fields into the instance; subclasses call it first and copy their own.
         */
        protected void fill(T instance) {
            ((BaseAutoMlErrorAwareResponse) instance).error = error;
        }

        /**
         * An override of fill that does not call super.fill leaves the error null.
         */
        public T build() {
            T instance = instance();
            fill(instance);
            return instance;
        }
    }
}
