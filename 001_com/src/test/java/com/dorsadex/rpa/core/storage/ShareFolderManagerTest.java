/*
 * Exercises ShareFolderManager against a SambaShare server started once for the class. It logs in
 * as the current OS user with the server's password and an empty first argument. One file is
 * uploaded, listed with no filter and with glob patterns, read back byte for byte, resolved to its
 * URL and deleted. A login with wrong credentials must then fail on listing.
 */
package com.dorsadex.rpa.core.storage;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.dorsadex.standin.smb.SambaShare;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.List;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class ShareFolderManagerTest {

    private static final SambaShare SHARE = new SambaShare();

    @BeforeAll
    static void startShare() throws Exception {
        // a standalone server, no domain to look up referrals in
        System.setProperty("jcifs.smb.client.dfs.disabled", "true");
        SHARE.start(0);
    }

    @AfterAll
    static void stopShare() {
        SHARE.stop();
    }

    @Test
    void writesListsReadsAndDeletesFilesOnTheShare() throws Exception {
        ShareFolderManager share = new ShareFolderManager("", System.getProperty("user.name"), SambaShare.PASSWORD);
        String file = SHARE.url() + "invoice.txt";
        byte[] content = "total 12.50".getBytes(StandardCharsets.UTF_8);

        assertTrue(share.uploadFile(file, new ByteArrayInputStream(content)));
        assertEquals(List.of("invoice.txt"), share.listFiles(SHARE.url(), null));
        // The pattern match ignores case, so *.TXT finds invoice.txt.
        assertEquals(List.of("invoice.txt"), share.listFiles(SHARE.url(), "*.TXT"));
        assertEquals(List.of(), share.listFiles(SHARE.url(), "*.pdf"));
        try (InputStream read = share.getFile(file)) {
            assertArrayEquals(content, read.readAllBytes());
        }
        // getResourseURL gives back exactly the URL string it was passed.
        assertEquals(file, share.getResourseURL(file).toString());

        assertTrue(share.deleteFile(file));
        assertEquals(List.of(), share.listFiles(SHARE.url(), null));
        // Bad credentials make the call throw an unchecked exception instead of returning an empty
        // list.
        assertThrows(RuntimeException.class, () -> new ShareFolderManager("", "nobody", "wrong").listFiles(SHARE.url(), null));
    }
}
