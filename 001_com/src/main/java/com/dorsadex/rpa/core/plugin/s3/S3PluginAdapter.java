package com.dorsadex.rpa.core.plugin.s3;

import com.amazonaws.services.s3.model.CannedAccessControlList;
import com.zallero.crowdcontrol.dorsatix.plugin.s3.S3ResultItem;

import java.time.ZonedDateTime;
import java.util.List;
import java.util.Map;
import java.util.function.Supplier;

/**
 * S3 plugin adapter allows to execute {@code S3} plugin defined in DorsaTix.
 * It is important to use methods of this adapter inside methods of {@code WfTask} implementation class.
 */
public interface S3PluginAdapter {

    /**
     * Returns common S3 attributes {@code Map} which is used inside {@link S3PluginAdapter} to set default settings.
     *
     * @return common S3 settings which are used by default to connect to S3 instead of providing them via
     * "executeWithCustomSettings" method
     */
    Map<String, String> getCommonS3Attributes();

    /**
     * Executes given function with custom s3 settings passed via parameter
     *
     * @param func           to execute
     * @param customS3Attrs  default used attributes will be replaced with customS3Attrs being passed during execution of the 'func'
     * @param <R>            Type of result which is returned by the function
     * @return result of executing the 'func'
     */
    <R> R executeWithCustomSettings(Supplier<R> func, Map<String, String> customS3Attrs);

    /**
     * Gets an object with a name equal to the value of parameter
     *
     * @param url can be provided either by S3 key or Http url.
     * @return content of the object
     */
    byte[] get(String url);

    /**
     * List s3 objects filtered by date range.
     *
     * @param pattern resulted items that will be filtered by pattern, blank or null parameter value - list all
     * @param minDate resulted items which object's posted date not less then minDate, nullable parameter - ignored condition
     * @param maxDate resulted items which object's posted date not greater then maxDate, nullable parameter - ignored condition
     * @param prefix  resulted items which s3Key contains prefix (S3 Java API).
     * @return list of s3 keys (strings).
     */
    List<String> listEntries(String pattern, ZonedDateTime minDate, ZonedDateTime maxDate, String prefix);

    /**
     * List s3 objects.
     *
     * @param prefix resulted items which s3Key contains 'prefix', blank or null parameter value - list all
     * @return list of s3 keys (strings).
     */
    List<String> listEntries(String prefix);

    /**
     * Delete s3 object.
     *
     * @param url can be provided either by S3 key or Http url.
     */
    void delete(String url);

    /**
     * Upload file content to given bucket.
     *
     * @param data                byte[] representing content of the file
     * @param s3key               full path for uploaded file on s3.
     * @param acl                 access control list of the uploaded object, may be null
     * @param contentType         is the MIME type, sometimes referred to as Media type. For more information,
     *                            see RFC1341. When you upload a file, you can specify a content type.
     *                            Amazon S3 will set the Content-Type header to this value when you retrieve the
     *                            object at a later time, optional parameter may be blank or null.
     * @param contentDisposition  is passed back in the Content-Disposition header to enable browsers to download objects with a different file name. Provide it by a key-value pair as in the example.
     *                            Example content disposition string to be used as file name when downloading an object using an URL: 'attachment; filename=[filename.png]'
     * @param expiresInSeconds    amount of time in seconds of how long the uploaded object will be available.
     * @return 'S3ResultItem' which respresents a result of uploaded object.
     */
    S3ResultItem put(byte[] data, String s3key,
                     CannedAccessControlList acl, String contentType, String contentDisposition, Long expiresInSeconds);

    /**
     * Upload file content to given bucket.
     *
     * @param data  byte[] representing content of the file
     * @param s3key full path for uploaded file on s3.
     * @return 'S3ResultItem' which respresents a result of uploaded object.
     */
    S3ResultItem put(byte[] data, String s3key);

    /**
     * Copies an object from one bucket to an other.
     *
     * @param from   '/src/path/with/bucket/source.filename'
     * @param to     '/src/path/with/bucket/destination.filename'
     */
    void copy(String from, String to, CannedAccessControlList acl);
}
