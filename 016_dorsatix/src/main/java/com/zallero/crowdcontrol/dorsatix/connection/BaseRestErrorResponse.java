/*
 * Lombok bean holding the short and the detailed error message.
 */
package com.zallero.crowdcontrol.dorsatix.connection;

import lombok.Data;

/**
 * Error body of a Control Tower REST call.
 */
@Data
public class BaseRestErrorResponse {
    private String message;
    private String detailedMessage;
}
