/*
 * Wraps the S3 plugin adapter for uploading, downloading, listing, deleting and building URLs,
 * with a default bucket fixed at construction. The constructor rejects an empty bucket and writes
 * it into the adapter's common attributes. Methods that take a bucket pass it as a "bucket" custom
 * parameter to executeWithCustomSettings, which runs the put or get lambda under that setting. The
 * default-bucket overloads just delegate with defaultS3Bucket, and putFile buffers its stream
 * before delegating to uploadFileToS3.
 */
package com.dorsadex.rpa.core.storage;

import com.amazonaws.services.s3.model.CannedAccessControlList;
import com.zallero.crowdcontrol.dorsatix.plugin.s3.S3ResultItem;
import com.dorsadex.rpa.core.plugin.PluginAdapterFactory;
import com.dorsadex.rpa.core.plugin.s3.S3PluginAdapter;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.inject.Inject;
import javax.inject.Named;

import org.apache.commons.io.IOUtils;
import org.apache.commons.lang.StringUtils;
import org.apache.http.client.utils.URIBuilder;
import org.slf4j.Logger;
import org.dorsatix.utils.SystemUtilities;

@Deprecated
public class S3Manager {
    /**
     * The value is null, and passing it as contentType hands null unchanged to the adapter's put.
     */
    public static final String AUTO_DETECT_CONTENT_TYPE = null;
    private final CannedAccessControlList acl;
    private final S3PluginAdapter s3PluginAdapter;
    private final Logger logger;
    private final String defaultS3Bucket;
    private final SystemUtilities sys;

    /**
     * @param logger     slf4j logger. Not used now
     * @param s3Bucket   default bucket
     * @param sys        system utilities
     * @param pluginAdapterFactory factory providing the S3 plugin adapter
     * @throws IllegalArgumentException in case there is no default bucket
     */
    @Inject
    public S3Manager(final Logger logger,
                     @Named("defaultS3Bucket") final String s3Bucket,
                     final SystemUtilities sys,
                     final PluginAdapterFactory pluginAdapterFactory) {
        // Both null and "" are rejected here, but a whitespace-only bucket name passes this check.
        if (StringUtils.isEmpty(s3Bucket)) {
            throw new IllegalArgumentException("S3 bucket cannot be empty");
        }
        this.defaultS3Bucket = s3Bucket;
        this.s3PluginAdapter = (S3PluginAdapter) pluginAdapterFactory
                .getPluginAdapter(PluginAdapterFactory.PluginsEnum.S3);
        // The default bucket goes into the adapter's shared attributes. listFiles, getContent and
        // deleteFile pass no bucket of their own.
        this.s3PluginAdapter.getCommonS3Attributes().put("bucket", s3Bucket);

        this.logger = logger;
        // Every upload made through this class uses the PublicRead canned ACL.
        this.acl = CannedAccessControlList.PublicRead;
        this.sys = sys;
    }

    /**
     * Uploads file to s3 into the default bucket.
     *
     * @param fileName        of the file.
     *                        like "path1/path2/file.txt" see {@link #getS3FileURL(String, String)} for details
     * @param inputStream2Upload input stream of the file content
     * @return s3 url of the uploaded file
     */
    public String putFile(final String fileName,
                          final InputStream inputStream2Upload,
                          final String contentType) {
        final byte[] data;
        try {
            // The whole stream is read into memory, and this method does not close it. A read
            // IOException is rethrown as IllegalArgumentException.
            data = IOUtils.toByteArray(inputStream2Upload);
        } catch (IOException e) {
            throw new IllegalArgumentException(e);
        }
        return uploadFileToS3(data, fileName, contentType);
    }

    /**
     * Upload file to s3
     */
    public String uploadFileToS3(final String bucket,
                                 final byte[] data2Upload,
                                 final String fileName,
                                 final String contentType) {
        // The bucket applies only to this put call through the custom settings. The returned value
        // is the result item's direct URL.
        final Map<String, String> customParams = new HashMap<>(1);
        customParams.put("bucket", bucket);

        final S3ResultItem putResult =
                s3PluginAdapter.executeWithCustomSettings(() -> s3PluginAdapter.put(data2Upload,
                        fileName,
                        acl,
                        contentType,
                        null,
                        null),
                        customParams);
        return putResult.getDirectUrl();
    }

    /**
     * Upload file to s3
     */
    public String uploadFileToS3(final byte[] data2Upload,
                                 final String fileName,
                                 final String contentType) {
        return uploadFileToS3(defaultS3Bucket,
                data2Upload,
                fileName,
                contentType);
    }


    public List<String> listFiles(final String path,
                                  final String extension) {
        // The extension goes first and the path last. No custom bucket setting is passed.
        return s3PluginAdapter.listEntries(extension, null, null, path);
    }

    @Deprecated
    public String getS3FileURL(final String fileName) {
        return getS3FileURL(defaultS3Bucket, fileName);
    }

    @Deprecated
    public String getS3FileURL(final String bucket, final String fileName) {
        final String s3Endpoint = sys.getVar("s3EndpointUrl").toString();
        final String delimiterBeforeBucket = s3Endpoint.endsWith("/") ? "" : "/";
        final String delimiterBeforeKey = fileName.startsWith("/") ? "" : "/";
        final String bucketAndKey = delimiterBeforeBucket + bucket + delimiterBeforeKey + fileName;

        try {
            // The endpoint is treated as the host of an https URL, and setPath then replaces the
            // empty path with bucketAndKey.
            final URL s3EndpointWithProtocol = new URL("https", s3Endpoint, "");
            final URIBuilder uriBuilder = new URIBuilder(s3EndpointWithProtocol.toString());
            uriBuilder.setPath(bucketAndKey);
            return uriBuilder.toString();
        } catch (URISyntaxException | MalformedURLException e) {
            // Both checked URL exceptions are wrapped in an unchecked RuntimeException.
            throw new RuntimeException(e);
        }
    }

    /**
     * Downloads file by given url from the default bucket into memory
     *
     * @param url s3 url of the file
     * @return content of the downloaded file
     */
    public InputStream getFile(final String url) {
        return getFile(defaultS3Bucket, url);
    }

    public InputStream getFile(final String bucket,
                               final String url) {
        final Map<String, String> customParams = new HashMap<>();
        customParams.put("bucket", bucket);

        // The get runs under the given bucket setting, and the whole object is held in memory
        // behind a ByteArrayInputStream.
        return new ByteArrayInputStream(s3PluginAdapter.executeWithCustomSettings(() -> s3PluginAdapter.get(url),
                customParams));
    }

    public byte[] getContent(final String url) {
        // Unlike getFile, this method and deleteFile call the adapter directly without a bucket
        // override.
        return s3PluginAdapter.get(url);
    }

    public void deleteFile(final String url) {
        s3PluginAdapter.delete(url);
    }

}
