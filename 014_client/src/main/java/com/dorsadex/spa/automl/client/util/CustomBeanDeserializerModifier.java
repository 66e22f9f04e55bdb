/*
 * Hooks into how Jackson builds deserializers, so ModelMetaInfo is read by a
 * ModelMetaInfoDeserializer that wraps the deserializer Jackson made for it. Every other type
 * keeps its own deserializer.
 */
package com.dorsadex.spa.automl.client.util;

import com.fasterxml.jackson.databind.BeanDescription;
import com.fasterxml.jackson.databind.DeserializationConfig;
import com.fasterxml.jackson.databind.JsonDeserializer;
import com.fasterxml.jackson.databind.deser.BeanDeserializerModifier;
import com.dorsadex.spa.automl.client.dto.models.ModelMetaInfo;

public class CustomBeanDeserializerModifier extends BeanDeserializerModifier {
    @Override
    public JsonDeserializer<?> modifyDeserializer(DeserializationConfig config,
                                                  BeanDescription beanDesc,
                                                  JsonDeserializer<?> deserializer) {
        // Matches the exact class, so subclasses of ModelMetaInfo are not wrapped.
        if (ModelMetaInfo.class == beanDesc.getBeanClass()) {
            return new ModelMetaInfoDeserializer(deserializer);
        }
        return deserializer;
    }
}
