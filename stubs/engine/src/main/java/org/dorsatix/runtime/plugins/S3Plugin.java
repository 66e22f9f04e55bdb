package org.dorsatix.runtime.plugins;

import com.amazonaws.auth.AWSStaticCredentialsProvider;
import com.amazonaws.auth.AnonymousAWSCredentials;
import com.amazonaws.auth.BasicAWSCredentials;
import com.amazonaws.client.builder.AwsClientBuilder.EndpointConfiguration;
import com.amazonaws.services.s3.AmazonS3;
import com.amazonaws.services.s3.AmazonS3ClientBuilder;
import com.amazonaws.services.s3.iterable.S3Objects;
import com.amazonaws.services.s3.model.CannedAccessControlList;
import com.amazonaws.services.s3.model.CopyObjectRequest;
import com.amazonaws.services.s3.model.ObjectMetadata;
import com.amazonaws.services.s3.model.PutObjectRequest;
import com.amazonaws.services.s3.model.S3Object;
import com.amazonaws.services.s3.model.S3ObjectSummary;
import com.zallero.crowdcontrol.dorsatix.plugin.s3.S3ResultItem;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.regex.Pattern;
import java.util.stream.Collectors;
import java.util.stream.StreamSupport;

import org.dorsatix.definition.XmlNode;
import org.dorsatix.exception.PluginException;
import org.dorsatix.runtime.Scraper;
import org.dorsatix.runtime.ScraperContext;
import org.dorsatix.runtime.variables.NodeVariable;
import org.dorsatix.runtime.variables.Variable;

/**
 * Stand-in: the DorsaTix engine's S3 plugin, through the AWS SDK. {@code <s3>} names the bucket and the
 * connection ({@code endpoint-url}, {@code access-key}, {@code secret-key}, or else the run's
 * {@code s3EndpointUrl}, {@code s3AccessKey}, {@code s3SecretKey}; an endpoint without a scheme is plain
 * HTTP) and runs its body, where {@code s3-put}, {@code s3-get}, {@code s3-list}, {@code s3-delete} and
 * {@code s3-copy} work on that bucket. A written or listed object is an S3ResultItem.
 */
public class S3Plugin extends AbstractPlugin {
    private static final String DATE_FORMAT = "dd/MM/yyyy hh:mm:ss aaa z";

    @Override
    protected Variable executeBody(Scraper scraper, ScraperContext context) {
        XmlNode node = getDef().getNode();
        if ("s3".equals(node.getName())) {
            return executeChildren(scraper);
        }
        XmlNode s3 = node.getParent();
        while (s3 != null && !"s3".equals(s3.getName())) {
            s3 = s3.getParent();
        }
        if (s3 == null) {
            throw new PluginException("<" + node.getName() + "> must be inside <s3>");
        }
        Map<String, String> settings = s3.getAttributes();
        String bucket = settings.get("bucket");
        AmazonS3 client = client(settings, context);
        try {
            String acl = getDef().getAttribute("acl");
            switch (node.getName()) {
                case "s3-put":
                    String key = getDef().getAttribute("path");
                    byte[] data = executeChildren(scraper).toBinary();
                    ObjectMetadata metadata = new ObjectMetadata();
                    metadata.setContentLength(data.length);
                    if (getDef().getAttribute("content-type") != null) {
                        metadata.setContentType(getDef().getAttribute("content-type"));
                    }
                    if (getDef().getAttribute("content-disposition") != null) {
                        metadata.setContentDisposition(getDef().getAttribute("content-disposition"));
                    }
                    PutObjectRequest put = new PutObjectRequest(bucket, key, new ByteArrayInputStream(data), metadata);
                    client.putObject(acl == null ? put : put.withCannedAcl(CannedAccessControlList.valueOf(acl)));
                    return new Variable(Collections.singletonList(new NodeVariable(item(client, bucket, key))));
                case "s3-get":
                    try (S3Object object = client.getObject(bucket, getDef().getAttribute("name"))) {
                        return new Variable(object.getObjectContent().readAllBytes());
                    } catch (IOException e) {
                        throw new PluginException("Unable to read " + getDef().getAttribute("name"), e);
                    }
                case "s3-list":
                    String pattern = getDef().getAttribute("pattern");
                    Date minDate = date("min-date");
                    Date maxDate = date("max-date");
                    S3Objects objects = S3Objects.withPrefix(client, bucket, getDef().getAttribute("prefix"));
                    List<NodeVariable> items = StreamSupport.stream(objects.spliterator(), false)
                            .filter(object -> pattern == null || Pattern.compile(pattern).matcher(object.getKey()).find())
                            .filter(object -> minDate == null || !object.getLastModified().before(minDate))
                            .filter(object -> maxDate == null || !object.getLastModified().after(maxDate))
                            .map(S3ObjectSummary::getKey)
                            .map(found -> new NodeVariable(item(client, bucket, found)))
                            .collect(Collectors.toList());
                    return new Variable(items);
                case "s3-delete":
                    client.deleteObject(bucket, getDef().getAttribute("name"));
                    return new Variable(true);
                case "s3-copy":
                    String[] from = bucketAndKey("from");
                    String[] to = bucketAndKey("to");
                    CopyObjectRequest copy = new CopyObjectRequest(from[0], from[1], to[0], to[1]);
                    client.copyObject(acl == null ? copy : copy.withCannedAccessControlList(CannedAccessControlList.valueOf(acl)));
                    return new Variable(item(client, to[0], to[1]));
                default:
                    throw new PluginException("No S3 plugin <" + node.getName() + ">");
            }
        } finally {
            client.shutdown();
        }
    }

    private static AmazonS3 client(Map<String, String> settings, ScraperContext context) {
        String endpoint = setting(settings, "endpoint-url", context, "s3EndpointUrl");
        String accessKey = setting(settings, "access-key", context, "s3AccessKey");
        String secretKey = setting(settings, "secret-key", context, "s3SecretKey");
        if (endpoint == null) {
            throw new PluginException("No S3 endpoint: set endpoint-url or the run's s3EndpointUrl");
        }
        return AmazonS3ClientBuilder.standard()
                .withEndpointConfiguration(new EndpointConfiguration(endpoint.contains("://") ? endpoint
                        : "http://" + endpoint, "us-east-1"))
                .withPathStyleAccessEnabled(true)
                .withCredentials(new AWSStaticCredentialsProvider(accessKey == null ? new AnonymousAWSCredentials()
                        : new BasicAWSCredentials(accessKey, secretKey)))
                .build();
    }

    private static String setting(Map<String, String> settings, String attribute, ScraperContext context, String variable) {
        return settings.containsKey(attribute) ? settings.get(attribute) : Objects.toString(context.get(variable), null);
    }

    private static S3ResultItem item(AmazonS3 client, String bucket, String key) {
        return new S3ResultItem(key, client.getUrl(bucket, key).toString());
    }

    /**
     * "/bucket/key" of the attribute.
     */
    private String[] bucketAndKey(String attribute) {
        String[] bucketAndKey = getDef().getAttribute(attribute).replaceFirst("^/", "").split("/", 2);
        if (bucketAndKey.length < 2) {
            throw new PluginException(attribute + " must be /<bucket>/<key>");
        }
        return bucketAndKey;
    }

    private Date date(String attribute) {
        String value = getDef().getAttribute(attribute);
        try {
            return value == null ? null : new SimpleDateFormat(DATE_FORMAT).parse(value);
        } catch (ParseException e) {
            throw new PluginException(attribute + " is no date of the form " + DATE_FORMAT, e);
        }
    }
}
