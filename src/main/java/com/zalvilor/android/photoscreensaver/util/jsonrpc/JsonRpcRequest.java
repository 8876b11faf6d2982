/*
 * Immutable JSON-RPC call that Jackson writes through the annotated getters, with protocol written
 * under the name "jsonrpc"; toString lists all four parts.
 */
package com.zalvilor.android.photoscreensaver.util.jsonrpc;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.google.common.base.MoreObjects;

import java.util.Map;

/**
 * One JSON-RPC call as Jackson writes it: {"jsonrpc": ..., "method": ..., "params": ..., "id": ...}.
 */
public class JsonRpcRequest {

    private final String protocol;
    private final String method;
    /**
     * Stored without copying, so changes the caller makes to this map later still show when the
     * request is written.
     */
    private final Map<String, Object> params;
    /**
     * Echoed back by the server in its response, which lets the answer be matched to this call.
     */
    private final int id;

    public JsonRpcRequest(final String protocol, final String method, final Map<String, Object> params, final int id) {
        this.protocol = protocol;
        this.method = method;
        this.params = params;
        this.id = id;
    }

    /**
     * Needed because the getter's name differs from the JSON name the protocol uses.
     */
    @JsonProperty("jsonrpc")
    public String getProtocol() {
        return protocol;
    }

    @JsonProperty("method")
    public String getMethod() {
        return method;
    }

    @JsonProperty("params")
    public Map<String, Object> getParams() {
        return params;
    }

    @JsonProperty("id")
    public int getId() {
        return id;
    }

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this)
                .add("protocol", protocol)
                .add("method", method)
                .add("params", params)
                .add("id", id)
                .toString();
    }
}
