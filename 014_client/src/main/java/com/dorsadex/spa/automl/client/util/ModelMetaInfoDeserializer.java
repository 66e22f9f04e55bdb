/*
 * Passes all deserialization to the wrapped default bean deserializer and adds no logic of its
 * own.
 */
package com.dorsadex.spa.automl.client.util;

import com.fasterxml.jackson.databind.JsonDeserializer;
import com.fasterxml.jackson.databind.deser.std.DelegatingDeserializer;

/**
 * Wraps the default bean deserializer of ModelMetaInfo. Extending DelegatingDeserializer passes
 * resolve and createContextual on to the wrapped deserializer, which needs them before its first use.
 */
public class ModelMetaInfoDeserializer extends DelegatingDeserializer {
    public ModelMetaInfoDeserializer(JsonDeserializer<?> defaultDeserializer) {
        super(defaultDeserializer);
    }

    @Override
    protected JsonDeserializer<?> newDelegatingInstance(JsonDeserializer<?> newDelegatee) {
        // When Jackson replaces the delegate with a resolved or contextual copy, that copy is
        // wrapped again, so ModelMetaInfo is still read through this type.
        return new ModelMetaInfoDeserializer(newDelegatee);
    }
}
