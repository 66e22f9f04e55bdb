package com.dorsadex.dorsatix.executor;

import com.dorsadex.utils.client.S3ContextKeyDTO;
import com.zallero.crowdcontrol.dorsatix.plugin.security.provider.ISecureEntryProvider;

import java.util.HashMap;
import java.util.Map;

import lombok.Data;

/**
 * Stand-in: the platform's settings that a task executor hands every bot run: Control Tower, S3,
 * automation, AutoML, OCR, RPA and workspace addresses and keys.
 */
@Data
public class TaskContextConfigurationParameters {
    private String applicationHost;
    private String applicationContextPath;
    private String internalApplicationHost;
    private String internalApplicationContextPath;
    private String dorsadexAccessKey;
    private String dorsadexSecretKey;
    private String s3EnpointUrl;
    private String s3AccessKey;
    private String s3SecretKey;
    private String s3SignerType;
    private Map<String, S3ContextKeyDTO> s3KeyMap = new HashMap<>();
    private String automationUrl;
    private String automationUser;
    private String automationPassword;
    private String automlServicesEndpoint;
    private String automlServicesUsername;
    private String automlServicesPassword;
    private String applicationResourceUrl;
    /**
     * The entry under the null key is the default provider.
     */
    private Map<String, ISecureEntryProvider> securityProviderMap = new HashMap<>();
    private Integer rpaBotRelayPort;
    private Integer rpaBotAgentPort;
    private String recorderImagesBucket;
    private String ocrApiUrl;
    private Integer ocrCompletionPollingIntervalSeconds;
    private Integer ocrCompletionPollingTimeoutSeconds;
    private String jwtService;
    private Integer jwtTokenReusePeriodMinutes;
    private String workspaceApiInternalHost;
}
