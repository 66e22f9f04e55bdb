/*
 * Serves an attachment's bytes from a URL instead of holding them: both constructors pass null as
 * the parent's second argument and keep the location, and both read methods open that URL again on
 * every call.
 */
package com.dorsadex.odf.service.mail.entity;

import com.dorsadex.odf.service.mail.exception.EmailMessagingException;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

import org.apache.commons.io.IOUtils;

public class SavedEmailAttachment extends EmailAttachment {

	private static final long serialVersionUID = -6165023819995105205L;

	private final URL fileLocation;

	public SavedEmailAttachment(String name, String mimeType, URL fileLocation) {
		// Null goes to the parent here, so the content has to come through the overridden read
		// methods below.
		super(name, null, mimeType);
		this.fileLocation = fileLocation;
	}

	public SavedEmailAttachment(EmailAttachment source, URL fileLocation) {
		this(source.getFileName(), source.getMimeType(), fileLocation);
	}

	public URL getFileLocation() {
		return fileLocation;
	}

	@Override
	public InputStream getInputStream() throws EmailMessagingException {
		try {
			return this.fileLocation.openStream();
		} catch (IOException e) {
			throw new EmailMessagingException(e);
		}
	}

	@Override
	public byte[] getContent() throws EmailMessagingException {
		// The stream is closed after the copy, and the whole file ends up in memory.
		try (InputStream content = getInputStream()) {
			return IOUtils.toByteArray(content);
		} catch (IOException e) {
			throw new EmailMessagingException(e);
		}
	}
}
