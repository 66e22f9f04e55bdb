package com.dorsadex.odf.service.mail.entity;

import com.dorsadex.odf.service.mail.exception.EmailMessagingException;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.Serializable;

/**
 * A file attached to an email message, or shown inline in its body.
 */
public class EmailAttachment implements Serializable {

    private static final long serialVersionUID = 1L;

    private final String fileName;
    private final byte[] content;
    private final String mimeType;

    public EmailAttachment(String fileName, byte[] content, String mimeType) {
        this.fileName = fileName;
        this.content = content;
        this.mimeType = mimeType;
    }

    public String getFileName() {
        return fileName;
    }

    public String getMimeType() {
        return mimeType;
    }

    public InputStream getInputStream() throws EmailMessagingException {
        return new ByteArrayInputStream(getContent());
    }

    public byte[] getContent() throws EmailMessagingException {
        return content;
    }
}
