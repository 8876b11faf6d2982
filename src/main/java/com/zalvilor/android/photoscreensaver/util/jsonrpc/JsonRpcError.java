/*
 * Immutable JSON-RPC error that Jackson builds through the annotated constructor from the code and
 * message members, with a toString that shows both.
 */
package com.zalvilor.android.photoscreensaver.util.jsonrpc;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.google.common.base.MoreObjects;

/**
 * The "error" member of a JSON-RPC response: {"code": ..., "message": ...}.
 */
public class JsonRpcError {

    private final int code;
    /**
     * Null when the response leaves message out, since Jackson passes null for a missing
     * constructor property.
     */
    private final String message;

    public JsonRpcError(@JsonProperty("code") final int code,
                        @JsonProperty("message") final String message) {
        this.code = code;
        this.message = message;
    }

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this)
                .add("code", code)
                .add("message", message)
                .toString();
    }
}
