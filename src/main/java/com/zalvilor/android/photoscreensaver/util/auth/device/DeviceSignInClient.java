/*
 * Runs the two network steps of an OAuth device sign-in with fixed endpoints and client
 * credentials. getDeviceCode posts the client id and space-joined scopes to the code endpoint
 * through a Retrofit DeviceApi and returns the parsed reply. getToken sends a device code to the
 * token endpoint through the Google HTTP client and parses the ID-token reply. Callers need a
 * device code from an earlier getDeviceCode reply before they call getToken.
 */
package com.zalvilor.android.photoscreensaver.util.auth.device;

import android.net.Uri;

import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.zalvilor.android.photoscreensaver.util.JsonUtil;
import com.zalvilor.android.photoscreensaver.util.io.NetworkUtil;
import com.google.api.client.auth.oauth2.ClientParametersAuthentication;
import com.google.api.client.auth.openidconnect.IdTokenResponse;
import com.google.api.client.http.GenericUrl;
import com.google.common.base.Joiner;

import java.io.IOException;
import java.util.Collection;

import retrofit2.HttpException;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.jackson.JacksonConverterFactory;

public class DeviceSignInClient {

    /**
     * Unknown JSON properties are ignored rather than failing, so extra fields in a server reply
     * don't break parsing into CodeResponse.
     */
    private static final ObjectMapper JSON = new ObjectMapper().configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
    /**
     * Scopes go out as one space-separated string: the collection [a, b] is sent as "a b".
     */
    private static final Joiner SCOPE_JOINER = Joiner.on(' ');

    private final Uri codeUrl;
    private final Uri tokenUrl;
    private final String clientId;
    private final String clientSecret;
    private final Collection<String> scopes;
    private final DeviceApi deviceApi;

    public DeviceSignInClient(Uri baseUrl, Uri codeUrl, Uri tokenUrl, String clientId, String clientSecret, Collection<String> scopes) {
        this.codeUrl = codeUrl;
        this.tokenUrl = tokenUrl;
        this.clientId = clientId;
        this.clientSecret = clientSecret;
        this.scopes = scopes;

        // baseUrl only satisfies Retrofit's builder, because each call passes the full codeUrl
        // through @Url and Retrofit resolves it against the base.
        this.deviceApi = new Retrofit.Builder()
                .addConverterFactory(JacksonConverterFactory.create(JSON))
                .baseUrl(baseUrl.toString())
                .client(NetworkUtil.buildHttpClient())
                .build()
                .create(DeviceApi.class);
    }

    public CodeResponse getDeviceCode() throws IOException {
        final Response<CodeResponse> response = deviceApi.getCode(
                codeUrl.toString(),
                clientId,
                SCOPE_JOINER.join(scopes),
                "device_code"
        ).execute();
        // A non-2xx reply is thrown as Retrofit's HttpException, which carries the response,
        // instead of being returned as a null body.
        if (!response.isSuccessful()) {
            throw new HttpException(response);
        }
        return response.body();
    }

    public String getId() {
        return clientId;
    }

    public String getSecret() {
        return clientSecret;
    }

    /**
     * Sends the device code with the device grant type and puts the client id and secret in the
     * form parameters. executeUnparsed throws TokenResponseException on an error status, and the
     * raw reply is then parsed as IdTokenResponse so the id_token field is kept.
     */
    public IdTokenResponse getToken(String deviceCode) throws IOException {
        return new DeviceTokenRequest(NetworkUtil.HTTP_TRANSPORT, JsonUtil.JSON_FACTORY, new GenericUrl(tokenUrl.toString()), deviceCode)
                .setClientAuthentication(new ClientParametersAuthentication(clientId, clientSecret))
                .executeUnparsed()
                .parseAs(IdTokenResponse.class);
    }

}
