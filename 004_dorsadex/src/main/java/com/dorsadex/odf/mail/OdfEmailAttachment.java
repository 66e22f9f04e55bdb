/*
 * Holds one attachment's bytes and metadata. It is built through the all-arguments constructor in
 * field order: file name, content, MIME type, inline flag, content id and id.
 */
package com.dorsadex.odf.mail;

import lombok.AllArgsConstructor;
import lombok.Getter;

/**
 * A file attached to a message. An inline attachment is referenced from the HTML body through its
 * content id; the id is the one the mail server gave it, null for a new attachment.
 */
@Getter
@AllArgsConstructor
public class OdfEmailAttachment {
    private final String fileName;
    private final byte[] content;
    private final String mimeType;
    private final boolean inline;
    private final String contentId;
    private final String id;
}
