package com.tapsdk.tapad.exceptions;

/**
 * An error the SDK reports to the app, with its code.
 */
public class ClientException extends Exception {

    public final int code;

    public ClientException(int code, String message) {
        super(message);
        this.code = code;
    }
}
