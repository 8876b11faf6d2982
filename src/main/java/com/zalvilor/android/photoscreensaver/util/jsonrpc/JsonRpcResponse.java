/*
 * Immutable holder that Jackson fills from one JSON-RPC reply, with the result typed through T;
 * hasError tells the client whether to throw or return the result.
 */
package com.zalvilor.android.photoscreensaver.util.jsonrpc;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.google.common.base.MoreObjects;

public class JsonRpcResponse<T> {

    private final String protocol;
    private final String id;
    private final JsonRpcError error;
    private final T result;

    /**
     * Jackson builds instances through this constructor, mapping the wire name jsonrpc onto
     * protocol; fields absent from the reply arrive as null.
     */
    public JsonRpcResponse(@JsonProperty("jsonrpc") final String protocol,
                           @JsonProperty("id") final String id,
                           @JsonProperty("error") final JsonRpcError error,
                           @JsonProperty("result") final T result) {
        this.protocol = protocol;
        this.id = id;
        this.error = error;
        this.result = result;
    }

    public JsonRpcError getError() {
        return error;
    }

    public String getId() {
        return id;
    }

    public String getProtocol() {
        return protocol;
    }

    public T getResult() {
        return result;
    }

    /**
     * A reply counts as an error only when the error member is present; a null result alone is a
     * normal success.
     */
    public boolean hasError() {
        return error != null;
    }

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this)
                .add("protocol", protocol)
                .add("id", id)
                .add("error", error)
                .add("result", result)
                .toString();
    }
}
