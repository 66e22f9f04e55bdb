/*
 * Names the settings keys the regression bundle uses for its attachment and output buckets, graph
 * endpoint, tenant and credentials, invoice-plane credentials and email recipient. Each constant
 * is only a lookup key, never the value itself.
 */
package com.dorsadex.odf2.regression.bundle;

public class SettingsKey {
    public static final String ATTACHMENT_BUCKET = "odf2.regression.attachment-bucket";
    public static final String OUTPUT_BUCKET = "odf2.regression.output-bucket";
    public static final String GRAPH_ENDPOINT = "odf2.regression.graph-endpoint";
    public static final String GRAPH_TENANT_ID = "odf2.regression.graph-tenant-id";
    public static final String GRAPH_CREDENTIALS = "odf2.regression.graph-credentials";
    public static final String INVOICE_PLANE_CREDENTIALS = "odf2.regression.invoice-plane-credentials";
    public static final String EMAIL_RECIPIENT = "odf2.regression.email-recipient";

}
