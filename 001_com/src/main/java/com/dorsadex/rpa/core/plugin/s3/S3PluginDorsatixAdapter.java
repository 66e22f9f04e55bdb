/*
 * Turns S3 operations into XML nodes for a plugin named s3 and runs them through the base class
 * executor. Each public operation checks that the bucket setting is present, builds a root s3 node
 * carrying the current settings map as its attributes, adds one child node describing the
 * operation, and executes it. Reads and lists bind their output to a temporary variable whose id
 * is passed back to fetch the result. The settings map is shared mutable state:
 * getCommonS3Attributes hands out the live map for setting defaults, and executeWithCustomSettings
 * replaces it only while one supplied function runs.
 */
package com.dorsadex.rpa.core.plugin.s3;

import com.amazonaws.services.s3.model.CannedAccessControlList;
import com.zallero.crowdcontrol.dorsatix.plugin.s3.S3ResultItem;
import com.dorsadex.rpa.core.plugin.AbstractPluginAdapter;
import com.dorsadex.rpa.core.plugin.DorsaTixNodeExecutor;

import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.time.ZonedDateTime;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Supplier;
import java.util.stream.Collectors;

import org.apache.commons.lang3.StringUtils;
import org.dorsatix.definition.AdapterXmlNode;
import org.dorsatix.runtime.variables.NodeVariable;
import org.dorsatix.runtime.variables.Variable;

/**
 * S3 plugin adapter allows to execute {@code S3} plugin defined in DorsaTix.
 * It is important to use methods of this adapter inside methods of {@code WfTask} implementation class.
 */
public class S3PluginDorsatixAdapter extends AbstractPluginAdapter implements S3PluginAdapter {

    public static final String ATTRIBUTE_ACCESS_KEY = "access-key";
    public static final String ATTRIBUTE_SECRET_KEY = "secret-key";
    public static final String ATTRIBUTE_BUCKET = "bucket";
    public static final String ATTRIBUTE_S3_KEYS_TYPE = "s3-keys-type";
    public static final String ATTRIBUTE_ENDPOINT_URL = "endpoint-url";

    /**
     * The bucket is the only mandatory setting; validateParams checks only that the key is
     * present, so a bucket entry mapped to null still passes.
     */
    private static final Set<String> mandatoryParameters = new HashSet<>();

    static {
        mandatoryParameters.add(ATTRIBUTE_BUCKET);
    }

    /**
     * Read by createRootS3Node when a node is built, so whatever map is current at that moment
     * becomes the attributes of the root node. Callers fill it through the live reference returned
     * by getCommonS3Attributes.
     */
    private Map<String, String> commonS3Attributes = new HashMap<>();

    public S3PluginDorsatixAdapter(DorsaTixNodeExecutor dorsaTixNodeExecutor) {
        super(dorsaTixNodeExecutor);
    }

    @Override
    public Map<String, String> getCommonS3Attributes() {
        return commonS3Attributes;
    }

    @Override
    public <R> R executeWithCustomSettings(Supplier<R> func, Map<String, String> customS3Attrs) {
        // Checked before the field is swapped, so a null map never becomes the current settings.
        if (customS3Attrs == null) {
            throw new NullPointerException("Custom s3 parameters are null");
        }
        // The caller's map itself is installed, not a copy. The finally block restores the
        // previous map even when validation or the function throws, so nested calls unwind in
        // reverse order.
        Map<String, String> originalS3Attributes = this.commonS3Attributes;
        this.commonS3Attributes = customS3Attrs;

        try {
            // Validation runs against the custom map, so custom settings without a bucket fail
            // before the function is invoked.
            validateParams();
            return func.get();
        } finally {
            this.commonS3Attributes = originalS3Attributes;
        }
    }

    @Override
    public byte[] get(String url) {
        validateParams();

        if (StringUtils.isBlank(url)) {
            throw new IllegalArgumentException("URL is null or empty");
        }

        final AdapterXmlNode.RootXmlNode rootS3Node = createRootS3Node();
        final TemporaryId uuidForResult = createIdForTempVariable();

        AdapterXmlNode varDefNode = varDefNode(rootS3Node, uuidForResult.getUuid());

        // The bucket from the current settings lets a full URL whose path starts with the bucket
        // name be reduced to a bare key.
        final String s3KeyFromExternalURL = getS3KeyFromExternalURL(commonS3Attributes.get(ATTRIBUTE_BUCKET), url);
        // The s3-get result is declared binary inside the var-def named by the temporary id;
        // executeRootS3Node reads that variable back and toBinary converts it.
        varDefNode.createChildNode("s3-get").addAttr("name", s3KeyFromExternalURL).addAttr("type", "binary");

        return executeRootS3Node(rootS3Node, uuidForResult).toBinary();
    }

    /**
     * Creates variable definition node
     *
     * @param rootNode        to provide parent tree where node should be added
     * @param uuidForResult   a uuid to provide name of var definition
     * @return node of var definition
     */
    private AdapterXmlNode varDefNode(AdapterXmlNode rootNode, String uuidForResult) {
        return rootNode.createChildNode("var-def").addAttr("name", uuidForResult);
    }

    @Override
    public List<String> listEntries(String pattern, ZonedDateTime minDate, ZonedDateTime maxDate,
                                    String prefix) {
        validateParams();
        AdapterXmlNode.RootXmlNode rootS3Node = createRootS3Node();
        TemporaryId uuidForResult = createIdForTempVariable();
        AdapterXmlNode varDefNode = varDefNode(rootS3Node, uuidForResult.getUuid());
        // Null dates become empty strings in the min-date and max-date attributes, while a null
        // pattern or prefix is passed to addAttr as it is.
        createListNode(varDefNode, pattern, minDate, maxDate, prefix);
        Variable var = executeRootS3Node(rootS3Node, uuidForResult);
        // The variable bound to the temporary id is expected to wrap a list of NodeVariable, and
        // each entry's toString gives one key.
        List<NodeVariable> wrappedObject = (List<NodeVariable>) var.getWrappedObject();
        return wrappedObject.stream().map(NodeVariable::toString).collect(Collectors.toList());
    }

    @Override
    public List<String> listEntries(String prefix) {
        return listEntries(null, null, null, prefix);
    }

    @Override
    public void delete(String url) {
        validateParams();
        if (StringUtils.isBlank(url)) {
            throw new IllegalArgumentException("URL is null or empty");
        }

        final AdapterXmlNode.RootXmlNode rootS3Node = createRootS3Node();

        final String s3KeyFromExternalURL = getS3KeyFromExternalURL(commonS3Attributes.get(ATTRIBUTE_BUCKET), url);
        Map<String, String> attributes = new HashMap<>(1);
        attributes.put("name", s3KeyFromExternalURL);
        rootS3Node.createChildNode("s3-delete", attributes);

        executeRootS3Node(rootS3Node);
    }

    @Override
    public S3ResultItem put(byte[] data, String s3key,
                            CannedAccessControlList acl, String contentType, String contentDisposition, Long expiresInSeconds) {
        validateParams();
        if (data == null) {
            throw new NullPointerException("Data sent to s3 is null");
        }
        if (StringUtils.isBlank(s3key)) {
            throw new IllegalArgumentException("S3 key is null or empty");
        }

        AdapterXmlNode.RootXmlNode rootS3Node = createRootS3Node();

        AdapterXmlNode putNode = rootS3Node.createChildNode("s3-put")
                .addAttr("path", s3key)
                .addAttr("acl", acl == null ? null : acl.name())
                .addAttr("content-type", contentType)
                .addAttr("content-disposition", contentDisposition)
                .addAttr("expires-in-seconds", expiresInSeconds == null ? null : expiresInSeconds.toString());
        // The bytes are not written into the XML. They are stored as a context variable and
        // referenced from a var child of s3-put by its temporary id.
        TemporaryId dataUUID = putVariableToContext(data);
        putNode.createChildNode("var").addAttr("name", dataUUID.getUuid());

        List<NodeVariable> result = executeRootS3Node(rootS3Node).toList();
        // Only the first result item is returned; an empty result list makes get(0) throw
        // IndexOutOfBoundsException.
        return result.stream().map(e -> (S3ResultItem) e.getWrappedObject()).collect(Collectors.toList()).get(0);
    }

    @Override
    public S3ResultItem put(byte[] data, String s3key) {
        return put(data, s3key, null, null, null, null);
    }

    @Override
    public void copy(String from, String to, CannedAccessControlList acl) {
        validateParams();

        if (StringUtils.isBlank(from) || StringUtils.isBlank(to)) {
            throw new IllegalArgumentException("One of parameters 'from' or 'to' is blank or null");
        }

        AdapterXmlNode.RootXmlNode rootS3Node = createRootS3Node();

        Map<String, String> attributes = new HashMap<>(3);
        attributes.put("from", from);
        attributes.put("to", to);
        // A null acl is stored as a null value rather than left out of the map.
        attributes.put("acl", acl == null ? null : acl.name());
        rootS3Node.createChildNode("s3-copy", attributes);

        executeRootS3Node(rootS3Node);
    }

    private Variable executeRootS3Node(AdapterXmlNode.RootXmlNode s3Node) {
        return executeRootS3Node(s3Node, null);
    }

    /**
     * Every operation passes through here, so the bucket check holds on every path that reaches
     * the executor. Put, delete and copy pass no temporary id.
     */
    private Variable executeRootS3Node(AdapterXmlNode.RootXmlNode s3Node, TemporaryId variableIdToReturn) {
        validateParams();
        return executeXmlPlugin(s3Node, variableIdToReturn);
    }

    private void validateParams() {
        if (!mandatoryParameters.stream().allMatch(e -> commonS3Attributes.containsKey(e))) {
            throw new IllegalStateException("Executing without mandatory S3 settings. Set default settings with " +
                    "com.dorsadex.rpa.core.plugin.s3.S3PluginAdapter.getCommonS3Attributes or" +
                    " execute with custom using " +
                    "com.dorsadex.rpa.core.plugin.s3.S3PluginAdapter.executeWithCustomSettings");
        }
    }

    private AdapterXmlNode.RootXmlNode createRootS3Node() {
        return AdapterXmlNode.createRootNode("s3", commonS3Attributes);
    }

    private AdapterXmlNode createListNode(AdapterXmlNode parentNode,
                                          String pattern, ZonedDateTime minDate, ZonedDateTime maxDate,
                                          String prefix) {
        return parentNode.createChildNode("s3-list")
                .addAttr("pattern", pattern)
                .addAttr("min-date", getDateFromZonedDateTime(minDate))
                .addAttr("max-date", getDateFromZonedDateTime(maxDate))
                .addAttr("prefix", prefix);
    }

    /**
     * Decodes percent-escapes first, parses the result as a URL and keeps its path. Example: with
     * bucket b, a URL whose path is /b/dir/x.txt starts with /b/, so it loses b.length()+1 = 2
     * characters and becomes /dir/x.txt. The leading slash is then dropped, giving dir/x.txt. A
     * bare key with no protocol fails to parse, and the original, undecoded string is returned.
     */
    protected String getS3KeyFromExternalURL(String bucket, String url) {
        try {
            // Because decoding happens before parsing, an escaped %23 becomes '#' and is split off
            // as a fragment, which the reattach step below restores. A '+' decodes to a space.
            String decodedURL = URLDecoder.decode(url, StandardCharsets.UTF_8.name());
            URL urlObj = new URL(decodedURL);
            String s3Key = urlObj.getPath();
            // The URL parser cuts a '#' in a key off as the fragment; reattaching it keeps a key
            // like "dir/a#1.txt" whole. A query string, as in a signed link, is no part of the key.
            if (urlObj.getRef() != null) {
                s3Key += "#" + urlObj.getRef();
            }
            if (s3Key.startsWith("/" + bucket + "/")) {
                s3Key = s3Key.substring(bucket.length() + 1);
            }

            // Strips the leading slash left either by the bucket removal or by a path that did not
            // start with the bucket.
            if (s3Key.startsWith("/")) {
                s3Key = s3Key.substring(1);
            }

            return s3Key;
        } catch (MalformedURLException | UnsupportedEncodingException e) {
            return url;
        }
    }

    /**
     * Returns an empty string for null, so the list node still gets min-date and max-date
     * attributes. Otherwise the output shows day/month/year, a 12-hour clock with an AM/PM marker,
     * and the zone name; the calendar built from the ZonedDateTime carries its zone into the
     * formatter.
     */
    static String getDateFromZonedDateTime(ZonedDateTime date) {
        if(date == null){
            return "";
        }
        GregorianCalendar calendar = GregorianCalendar.from(date);
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("dd/MM/yyyy hh:mm:ss aaa z");
        simpleDateFormat.setCalendar(calendar);
        return simpleDateFormat.format(calendar.getTime());
    }
}
