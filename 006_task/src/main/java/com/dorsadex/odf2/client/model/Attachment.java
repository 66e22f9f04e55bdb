/*
 * Lombok's @Data generates the accessors, equals, hashCode and toString for the three fields.
 */
package com.dorsadex.odf2.client.model;

import java.util.UUID;

import lombok.Data;

/**
 * A file attached to an email; the size is that of its content.
 */
@Data
public class Attachment {
    private UUID uuid;
    private String content;
    private int size;
}
