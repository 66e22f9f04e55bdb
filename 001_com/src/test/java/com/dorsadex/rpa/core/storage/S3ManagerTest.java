/*
 * Exercises S3Manager on a fresh bucket of the shared S3 server. Two files are uploaded, one with
 * a given content type and one left to detection. The test then checks, in turn, listing by prefix
 * and extension, reading by the returned key, copying through the S3 plugin adapter, reading by
 * object URL and deleting. The manager and the adapter share one plugin adapter factory built on
 * the same run.
 */
package com.dorsadex.rpa.core.storage;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.amazonaws.services.s3.model.CannedAccessControlList;
import com.dorsadex.rpa.core.EngineRun;
import com.dorsadex.rpa.core.plugin.DorsaTixNodeExecutor;
import com.dorsadex.rpa.core.plugin.PluginAdapterFactory;
import com.dorsadex.rpa.core.plugin.s3.S3PluginAdapter;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.List;

import org.junit.jupiter.api.Test;

class S3ManagerTest {

    @Test
    void uploadsListsReadsCopiesAndDeletesObjectsOfTheBucket() throws Exception {
        DorsaTixNodeExecutor run = EngineRun.withS3("data");
        PluginAdapterFactory factory = new PluginAdapterFactory(run);
        S3Manager s3 = new S3Manager(run.getLog(), "data", run.getSys(), factory);

        // The test later passes the returned value to getFile and deleteFile.
        String note = s3.putFile("database/a.txt", stream("note"), "text/plain");
        s3.putFile("database/b.pdf", stream("%PDF"), S3Manager.AUTO_DETECT_CONTENT_TYPE);

        // Only the txt object is listed, so the extension filter drops b.pdf.
        assertEquals(List.of("database/a.txt"), s3.listFiles("database/", "txt"));
        assertEquals("note", new String(s3.getFile(note).readAllBytes(), StandardCharsets.UTF_8));
        S3PluginAdapter adapter = (S3PluginAdapter) factory.getPluginAdapter(PluginAdapterFactory.PluginsEnum.S3);
        // The bucket goes into the adapter's common attributes before the copy, whose source and
        // target are given as bucket/key paths.
        adapter.getCommonS3Attributes().put("bucket", "data");
        adapter.copy("/data/database/b.pdf", "/data/database/c.pdf", CannedAccessControlList.PublicRead);
        // getContent takes a virtual-hosted style URL and reads the object whose key is the URL
        // path, here the copy made above.
        assertEquals("%PDF", new String(s3.getContent("https://data.s3.amazonaws.com/database/c.pdf"), StandardCharsets.UTF_8));
        // a signed link's query string is no part of the key
        assertEquals("%PDF", new String(s3.getContent("https://data.s3.amazonaws.com/database/c.pdf?X-Amz-Expires=60"), StandardCharsets.UTF_8));
        s3.deleteFile(note);
        // After a.txt is deleted, a null extension lists every remaining object, in key order.
        assertEquals(List.of("database/b.pdf", "database/c.pdf"), s3.listFiles("database/", null));
    }

    private static ByteArrayInputStream stream(String text) {
        return new ByteArrayInputStream(text.getBytes(StandardCharsets.UTF_8));
    }
}
