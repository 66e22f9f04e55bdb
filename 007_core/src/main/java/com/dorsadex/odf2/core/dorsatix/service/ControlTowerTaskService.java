/*
 * Sends a task-creation request to a remote service over REST and returns the response body as the
 * created task's result. Callers enter through one of the startTask overloads, which fill a
 * CreateTaskDTO. prepareDto then Base64-encodes the main and gold data as UTF-8 and fills a
 * missing author from the configured credentials. callRemoteService posts the DTO, and a status
 * other than 200 becomes an OdfException. A client-error response whose body parses as a
 * BaseRestErrorResponse is turned into an OdfException carrying the server's detailed message.
 */
package com.dorsadex.odf2.core.dorsatix.service;

import com.zallero.crowdcontrol.dorsatix.connection.BaseRestErrorResponse;
import com.zallero.crowdcontrol.dorsatix.connection.StatefulRestTemplate;
import com.zallero.crowdcontrol.dorsatix.plugin.task.CreateTaskDTO;
import com.zallero.crowdcontrol.dorsatix.web.WebServiceConnectionProperties;
import com.zallero.crowdcontrol.dorsatix.web.model.RestRequestExchangeModel;
import com.dorsadex.common.utils.GsonUtils;
import com.dorsadex.odf2.core.OdfException;
import com.dorsadex.utils.security.Credentials;

import java.nio.charset.StandardCharsets;

import org.apache.ws.security.util.Base64;
import org.springframework.core.ParameterizedTypeReference;
import org.springframework.http.HttpMethod;
import org.springframework.http.HttpStatus;
import org.springframework.http.MediaType;
import org.springframework.http.ResponseEntity;
import org.springframework.web.client.HttpClientErrorException;

public class ControlTowerTaskService {

    /**
     * Path relative to the base built from the connection properties, so the request goes to host
     * + URL + this path.
     */
    public static final String TASK_START_URL = "/internal-api/v2/dorsadex/internal/task/file";

    private final WebServiceConnectionProperties connectionProperties;
    private final Credentials credentials;

    public ControlTowerTaskService(WebServiceConnectionProperties connectionProperties,
                                   Credentials credentials) {
        this.credentials = credentials;
        this.connectionProperties = connectionProperties;
    }

    public String startTask(String campaignUuid,
                            String mainData) {
        return startTask(campaignUuid, mainData, new CreateTaskDTO());
    }

    /**
     * The passed DTO is changed in place: its campaign UUID and main data are overwritten here,
     * and prepareDto later replaces the data fields with their encoded forms, so after the call
     * the caller's object no longer holds the plain text.
     */
    public String startTask(String campaignUuid,
                            String mainData,
                            CreateTaskDTO otherParameters
    ) {
        otherParameters.setCampaignUuid(campaignUuid);
        otherParameters.setMainData(mainData);
        return startTask(otherParameters);
    }

    public String startTask(CreateTaskDTO taskParameters) {
        try {
            ResponseEntity<String> response = callRemoteService(prepareDto(taskParameters));
            HttpStatus statusCode = response.getStatusCode();
            // Only exactly 200 counts as success; any other status that reaches here, such as 201
            // or 204, raises an OdfException.
            if (!HttpStatus.OK.equals(statusCode)) {
                throw new OdfException(String.format("Failed to run task (campaignUuid = %s, response code = %s",
                        taskParameters.getCampaignUuid(), statusCode));
            }
            return response.getBody();

        } catch (HttpClientErrorException e) {
            // tryGuessReason returns the exception to use rather than throwing it, so it is thrown
            // here.
            throw tryGuessReason(e);
        }
    }


    private CreateTaskDTO prepareDto(CreateTaskDTO dto) {
        if (dto.getMainData() != null)
            dto.setMainData(Base64.encode(dto.getMainData().getBytes(StandardCharsets.UTF_8)));
        if (dto.getGoldData() != null)
            dto.setGoldData(Base64.encode(dto.getGoldData().getBytes(StandardCharsets.UTF_8)));
        // An author the caller has already set is kept; only a null author is replaced by the
        // credentials' username.
        if (dto.getAuthor() == null)
            dto.setAuthor(credentials.getUsername());
        return dto;
    }

    private ResponseEntity<String> callRemoteService(CreateTaskDTO requestBody) {
        final String applicationPath = connectionProperties.getWebServiceHost() + connectionProperties
                .getWebServiceUrl();
        // A new template is created on every call and is never kept in a field.
        StatefulRestTemplate restTemplate = new StatefulRestTemplate(applicationPath);
        return restTemplate.exchange(RestRequestExchangeModel.newBuilder()
                .serviceUrl(TASK_START_URL)
                .method(HttpMethod.POST)
                .entity(requestBody)
                .contentType(null)
                .acceptType(MediaType.APPLICATION_JSON)
                .responseType(new ParameterizedTypeReference<String>() {
                })
                .build());
    }

    private RuntimeException tryGuessReason(HttpClientErrorException originalException) {
        try {
            String responseBody = originalException.getResponseBodyAsString();
            BaseRestErrorResponse error = GsonUtils.GSON.fromJson(responseBody, BaseRestErrorResponse.class);
            // Gson yields null for an empty body, and then the original exception is kept; a body
            // that fails to parse also falls back to it through the catch below.
            return error != null ?
                    new OdfException("Failed to start task : \"" + error
                            .getDetailedMessage() + "\"") :
                    originalException;
        } catch (Exception e) {
            return originalException;
        }
    }

}
