/*
 * A document paired with an updated flag and a valid flag, with Lombok getters and setters.
 */
package com.dorsadex.jnw.model;

import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
public class ProcessedDocument {
    private Document document;
    private boolean updated;
    private boolean valid;
}
