/*
 * Holds an immutable HTTP result; code 0 marks a request that never got an answer, with the reason
 * in errorMessage.
 */
package com.lorradex.http;

/**
 * An HTTP answer: its status and body, or why there is none.
 */
public class HttpResponse {

    private final int code;
    private final String body;
    private final String errorMessage;

    public HttpResponse(int code, String body, String errorMessage) {
        this.code = code;
        this.body = body;
        this.errorMessage = errorMessage;
    }

    /**
     * Only 2xx counts; 0, 3xx and error codes do not.
     */
    public boolean isSuccess() {
        return code >= 200 && code < 300;
    }

    public int getCode() {
        return code;
    }

    public String getBody() {
        return body;
    }

    public String getErrorMessage() {
        return errorMessage;
    }
}
