/*
 * Unchecked exception that keeps an integer code, readable through getCode, and builds its message
 * as the code, a colon and the reason.
 */
package com.zalvilor.android.photoscreensaver.purchases;

public class GooglePlayStoreException extends RuntimeException {

    private final int code;

    public GooglePlayStoreException(int code, String reason) {
        super(String.format("%s: %s", code, reason));
        this.code = code;
    }

    public GooglePlayStoreException(int code, Throwable error) {
        // Uses the cause's message as the text and chains the cause, so error must not be null.
        super(String.format("%s: %s", code, error.getMessage()), error);
        this.code = code;
    }

    public int getCode() {
        return code;
    }

}
