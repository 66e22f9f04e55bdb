/*
 * Shared constants for email handling: the msg and eml file extensions, and document type labels
 * for a message, its attachments and inline attachments.
 */
package com.dorsadex.odf.service.mail;

public class EmailConstants {
    public static final String MSG_FILE_EXTENSION = "msg";
    public static final String EML_FILE_EXTENSION = "eml";

    public static final String DOCTYPE_MESSAGE = "Message";
    public static final String DOCTYPE_ATTACHMENT = "Attachment";
    public static final String DOCTYPE_INLINE_ATTACHMENT = "Inline Attachment";

    private EmailConstants() {
    }
}
