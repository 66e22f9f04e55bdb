package com.dorsadex.spoke.ctclient;

/**
 * Stand-in: failure of a Control Tower REST call, with the HTTP status code (0 when no answer came).
 */
public class ApiException extends RuntimeException {

    private final int code;

    public ApiException(int code, String message) {
        super(message);
        this.code = code;
    }

    public ApiException(Throwable cause) {
        super(cause);
        this.code = 0;
    }

    public int getCode() {
        return code;
    }
}
