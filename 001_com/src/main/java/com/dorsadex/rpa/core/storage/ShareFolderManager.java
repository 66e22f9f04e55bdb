package com.dorsadex.rpa.core.storage;

import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Arrays;
import java.util.List;

import javax.inject.Inject;

import jcifs.Config;
import jcifs.smb.NtlmPasswordAuthentication;
import jcifs.smb.SmbFile;
import jcifs.smb.SmbFileOutputStream;
import jcifs.util.LogStream;

import org.apache.commons.io.FilenameUtils;
import org.apache.commons.io.IOCase;
import org.apache.commons.io.IOUtils;

public class ShareFolderManager {

    @Inject
    private NtlmPasswordAuthentication auth;

    /**
     * @param domain   your domain
     * @param user     your Windows user name
     * @param password your Windows password
     */
    public ShareFolderManager(final String domain, String user, String password) {
        this(new NtlmPasswordAuthentication(domain, user, password));
    }

    public ShareFolderManager(NtlmPasswordAuthentication auth) {
        this.auth = auth;
        // Registers the jcifs handler for smb URLs with java.net.URL. This runs again on every
        // construction.
        Config.registerSmbURLHandler();
        // The jcifs log level is static, so this affects every instance in the process.
        LogStream.setLevel(3);
    }

    /**
     * Upload file to network share point
     *
     * @param path  of the file on share point
     * @param input stream to upload
     * @return true if upload operation success
     * @throws RuntimeException if an errors occures
     */
    public boolean uploadFile(final String path, final InputStream input) {
        try {
            SmbFile sFile = new SmbFile(path, auth);
            try (SmbFileOutputStream sfos = new SmbFileOutputStream(sFile)) {
                // The whole input is read into memory before writing. The output stream is closed
                // here; the input stream is not.
                sfos.write(IOUtils.toByteArray(input));
            }
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
        // Never returns false: any failure throws instead.
        return true;
    }

    /**
     * Get file
     * @param path of the file
     * @return input stream
     * @throws RuntimeException if an errors occures
     */
    public InputStream getFile(final String path) {
        try {
            // The caller owns the returned stream and must close it.
            return new SmbFile(path, auth).getInputStream();
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Get list of real file names
     * @param path of the folder
     * @param filter wildcard such as "*.pdf" that the names must match, regardless of case; null lists all
     * @return list of names in given folder
     */
    public List<String> listFiles(final String path, final String filter) {

        try {
            // Arrays.asList gives a fixed-size list, so callers cannot add to it or remove from
            // it.
            return Arrays.asList(new SmbFile(path, auth).list(filter == null ? null
                    : (folder, name) -> FilenameUtils.wildcardMatch(name, filter, IOCase.INSENSITIVE)));
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Delete file
     *
     * @param path of file
     * @return true if operations complete successfully
     * @throws RuntimeException if an errors occures
     */
    public boolean deleteFile(final String path) {
        try {
            new SmbFile(path, auth).delete();
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
        return true;
    }

    /**Creates url for given path
     * @param path of the resource
     * @return URL of given path
     * @throws RuntimeException if path can't be represented as URL object
     */
    public URL getResourseURL(final String path) {
        try {
            SmbFile sFile = new SmbFile(path, auth);
            // Only construction can throw here, on a path that is not a valid smb URL.
            return sFile.getURL();
        } catch (MalformedURLException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Get NTLM Authenticator
     * @return NTLM Authenticator for connection with the share point
     */
    public NtlmPasswordAuthentication getNtlmPasswordAuthentication() {
        return auth;
    }

}
