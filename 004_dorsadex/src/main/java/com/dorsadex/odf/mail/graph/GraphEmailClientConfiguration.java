/*
 * Settings for the Graph client, created through the Lombok builder. Every unset field is null or
 * false, except serviceRoot, which keeps the public Graph v1.0 root unless it is overridden, as
 * the example does to point at a local server.
 */
package com.dorsadex.odf.mail.graph;

import com.dorsadex.odf.mail.util.RetryStrategy;

import lombok.Builder;
import lombok.Getter;

/**
 * Access to one user's mailbox through an Azure AD app with a client secret. The endpoint is the
 * token scope, e.g. {@code https://graph.microsoft.com/.default}; the service root is the Graph API
 * base URL the requests go to.
 */
@Getter
@Builder
public class GraphEmailClientConfiguration {
    private final String tenantId;
    private final String clientId;
    private final String clientSecret;
    private final String endpoint;
    private final String userId;
    private final boolean debugLogging;
    private final RetryStrategy retryStrategy;
    @Builder.Default
    private final String serviceRoot = "https://graph.microsoft.com/v1.0";
}
