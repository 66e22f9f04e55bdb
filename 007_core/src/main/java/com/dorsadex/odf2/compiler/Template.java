/*
 * Holds a UTF-8 text read whole from a resource and fills its placeholders by plain string
 * replacement.
 */
package com.dorsadex.odf2.compiler;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Map;

/**
 * A text with {@code ${name}} placeholders.
 */
public class Template {

    private final String text;

    /**
     * Throws IOException when the resource is missing (a null URL) or cannot be read.
     */
    public Template(URL resource) throws IOException {
        if (resource == null) {
            throw new IOException("Template resource not found");
        }
        try (InputStream in = resource.openStream()) {
            // All bytes are read at once, and try-with-resources closes the stream even when
            // reading fails.
            this.text = new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    /**
     * Placeholders without a variable stay as they are.
     */
    public String withVariables(Map<String, String> variables) {
        String result = text;
        for (Map.Entry<String, String> variable : variables.entrySet()) {
            // Each variable replaces every occurrence of its placeholder: "Hi ${who}" with who=Bot
            // gives "Hi Bot". A null value makes String.replace throw NullPointerException.
            result = result.replace("${" + variable.getKey() + "}", variable.getValue());
        }
        return result;
    }
}
