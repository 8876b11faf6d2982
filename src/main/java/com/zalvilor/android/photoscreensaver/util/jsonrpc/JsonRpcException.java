/*
 * Carries a JSON-RPC error code alongside a message formatted as "Error <code>: <message>"; as an
 * IOException it fits the client's call signature unchanged.
 */
package com.zalvilor.android.photoscreensaver.util.jsonrpc;

import java.io.IOException;

public class JsonRpcException extends IOException {

    private final int code;

    public JsonRpcException(final int code, final String message) {
        super(String.format("Error %s: %s", code, message));
        this.code = code;
    }

    public JsonRpcException(final JsonRpcError error) {
        this(error.getCode(), error.getMessage());
    }

    public int getCode() {
        return code;
    }
}
