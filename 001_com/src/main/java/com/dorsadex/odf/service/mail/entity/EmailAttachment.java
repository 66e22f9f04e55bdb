/*
 * Holds an attachment's name, bytes and MIME type, and hands out the bytes as a new in-memory
 * stream on each call.
 */
package com.dorsadex.odf.service.mail.entity;

import com.dorsadex.odf.service.mail.exception.EmailMessagingException;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.Serializable;

import lombok.AllArgsConstructor;
import lombok.Getter;

/**
 * A file attached to an email message, or shown inline in its body.
 */
@Getter
@AllArgsConstructor
public class EmailAttachment implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * Field order sets the parameter order of the generated constructor.
     */
    private final String fileName;
    private final byte[] content;
    private final String mimeType;

    public InputStream getInputStream() throws EmailMessagingException {
        // Each new stream starts at position zero, so the content can be read again.
        return new ByteArrayInputStream(getContent());
    }
}
