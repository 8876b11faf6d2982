/*
 * Unchecked exception that carries an HTTP status code and formats its message as "ApiException
 * <code>: <message>".
 */
package com.zalvilor.android.photoscreensaver.sources.fivehundredpx.client;

public class ApiException extends RuntimeException {

    private static final String MESSAGE_TEMPLATE = "ApiException %s: %s";

    private final int code;

    public ApiException(final int code, final String message) {
        super(String.format(MESSAGE_TEMPLATE, code, message));
        this.code = code;
    }

    public int getCode() {
        return code;
    }

    /**
     * The code appears twice in the output: code 500 with message "x" prints "500: ApiException
     * 500: x".
     */
    @Override
    public String toString() {
        return String.format("%s: %s", code, getMessage());
    }
}
