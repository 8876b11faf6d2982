/*
 * Sends JSON-RPC 2.0 requests over one TCP socket and reads each reply back from the same stream.
 * The constructor connects and wraps the socket streams in buffers. call writes one request,
 * flushes it, then blocks parsing the next JSON value on the input as the reply, so replies are
 * paired with requests by order, not by id. A reply carrying an error becomes a JsonRpcException;
 * otherwise its result is deserialized into the caller's class. Both streams are shared without
 * locking, so one call's write and read stay paired only if calls are not made concurrently.
 */
package com.zalvilor.android.photoscreensaver.util.jsonrpc;

import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.common.net.HostAndPort;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Type;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import org.apache.commons.lang3.reflect.TypeUtils;

public class JsonRpcClient implements Closeable {

    public static final int CODE_INTERNAL_ERROR = -32603;

    private static final String PROTOCOL = "2.0";
    /**
     * Shared by every client in the process and starting at 1, so each request gets a distinct,
     * rising id until the int wraps.
     */
    private static final AtomicInteger ID_GENERATOR = new AtomicInteger(1);

    /**
     * Ten seconds, used both as the connect limit and as the read timeout, so a silent server
     * makes a read fail with a socket timeout instead of hanging.
     */
    private static final int TIMEOUT = (int) TimeUnit.SECONDS.toMillis(10);

    private static final ObjectMapper JSON = new ObjectMapper();

    static {
        // The socket streams outlive each call; without these two settings Jackson would close the
        // stream after one read or write and end the connection.
        JSON.configure(JsonParser.Feature.AUTO_CLOSE_SOURCE, false);
        JSON.configure(JsonGenerator.Feature.AUTO_CLOSE_TARGET, false);

        JSON.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
    }

    private final Socket socket = new Socket();

    private final InputStream in;
    private final OutputStream out;

    public JsonRpcClient(final HostAndPort hostAndPort) throws IOException {
        socket.setReuseAddress(true);
        socket.setKeepAlive(true);
        socket.setTcpNoDelay(true);
        socket.connect(new InetSocketAddress(hostAndPort.getHost(), hostAndPort.getPort()), TIMEOUT);
        socket.setSoTimeout(TIMEOUT);
        in = new BufferedInputStream(socket.getInputStream());
        out = new BufferedOutputStream(socket.getOutputStream());
    }

    private <T> T read(final Class<T> resultClass) throws IOException {
        // Erased generics can't express JsonRpcResponse<T> at run time, so the type is built from
        // the actual class passed in.
        final TypeReference<JsonRpcResponse<T>> typeReference = responseType(resultClass);
        final JsonRpcResponse<T> response = JSON.readValue(in, typeReference);

        if (response.hasError()) {
            throw new JsonRpcException(response.getError());
        }

        return response.getResult();
    }

    private static <T> TypeReference<JsonRpcResponse<T>> responseType(final Class<T> resultClass) {
        return new TypeReference<JsonRpcResponse<T>>() {
            @Override
            public Type getType() {
                // Overriding getType replaces the captured type variable with a concrete
                // parameterized type, e.g. JsonRpcResponse<String> for String.class, so Jackson
                // knows what to convert result into.
                return TypeUtils.parameterize(
                        JsonRpcResponse.class,
                        resultClass);
            }
        };
    }

    private void write(final String method, final Map<String, Object> params) throws IOException {
        final JsonRpcRequest request = new JsonRpcRequest(PROTOCOL, method, params, ID_GENERATOR.getAndIncrement());
        JSON.writeValue(out, request);
        // The buffered stream holds the bytes until flushed; without this the server would not see
        // the request and read would wait until the timeout.
        out.flush();
    }

    public <T> T call(final String method, final Map<String, Object> params, final Class<T> resultClass) throws IOException {
        write(method, params);
        return read(resultClass);
    }

    @Override
    public void close() throws IOException {
        in.close();
        out.close();
        socket.close();
    }
}
