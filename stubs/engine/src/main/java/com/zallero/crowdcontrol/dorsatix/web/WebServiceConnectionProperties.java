package com.zallero.crowdcontrol.dorsatix.web;

import lombok.Value;

/**
 * Stand-in: where and as whom the bot reaches the Control Tower web services. The bot runtime's plain DTO,
 * kept here because the platform's client factory takes it.
 */
@Value
public class WebServiceConnectionProperties {
    String webServiceHost;
    String webServiceUrl;
    String accessKey;
    String secretKey;
}
