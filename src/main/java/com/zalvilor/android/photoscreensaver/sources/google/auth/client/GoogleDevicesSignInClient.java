/*
 * Runs the client side of a device sign-in in two steps. getDeviceCode asks the accounts endpoint
 * for a device code, using the client id and the requested scopes. getToken then exchanges a
 * device code for an ID-token response at the token endpoint, authenticating with the client id
 * and secret. The two calls use separate HTTP stacks: the Retrofit-built DeviceApi for the code
 * request, and the google-http-client transport and JSON factory for the token request. All
 * configuration is fixed in the constructor and held in final fields.
 */
package com.zalvilor.android.photoscreensaver.sources.google.auth.client;

import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.zalvilor.android.photoscreensaver.sources.google.auth.client.api.DeviceApi;
import com.zalvilor.android.photoscreensaver.sources.google.auth.client.transferables.CodeResponse;
import com.zalvilor.android.photoscreensaver.util.io.NetworkUtil;
import com.google.api.client.auth.oauth2.ClientParametersAuthentication;
import com.google.api.client.auth.openidconnect.IdTokenResponse;
import com.google.api.client.extensions.android.http.AndroidHttp;
import com.google.api.client.extensions.android.json.AndroidJsonFactory;
import com.google.api.client.http.GenericUrl;
import com.google.api.client.http.HttpResponse;
import com.google.api.client.http.HttpTransport;
import com.google.api.client.json.JsonFactory;
import com.google.common.base.Joiner;

import java.io.IOException;

import retrofit2.HttpException;
import retrofit2.a.a.a_2;
import retrofit2.j;
import retrofit2.k;

public class GoogleDevicesSignInClient {

    /**
     * Unknown JSON properties are ignored, so extra fields in the code response do not make
     * deserialization into CodeResponse fail.
     */
    private static final ObjectMapper JSON = new ObjectMapper().configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);

    private static final String TOKEN_URL = "https://www.googleapis.com/oauth2/v4/token";
    private static final String ACCOUNTS_URL = "https://accounts.google.com";

    /**
     * Scopes are sent as one space-separated string, e.g. {"profile", "email"} becomes "profile
     * email".
     */
    private static final Joiner SCOPE_JOINER = Joiner.on(' ');

    private final String clientId;
    private final String clientSecret;
    private final String[] scopes;

    private final HttpTransport transport;
    private final JsonFactory jsonFactory;

    private final DeviceApi deviceApi;

    public GoogleDevicesSignInClient(final String clientId, final String clientSecret, final String... scopes) {
        this.clientId = clientId;
        this.clientSecret = clientSecret;
        this.scopes = scopes;

        this.transport = AndroidHttp.newCompatibleTransport();
        this.jsonFactory = AndroidJsonFactory.getDefaultInstance();

        // DeviceApi is built once per client from the ObjectMapper above, the accounts base URL
        // and the HTTP client from NetworkUtil.buildHttpClient(), and is then reused for every
        // code request.
        this.deviceApi = new k.a_2().a(a_2.a(JSON))
                                         .a(ACCOUNTS_URL)
                                         .a(NetworkUtil.buildHttpClient())
                                         .a().a(DeviceApi.class);
    }

    public String getId() {
        return clientId;
    }

    public String getSecret() {
        return clientSecret;
    }

    /**
     * Runs the call synchronously. When response.c() is false, an HttpException carrying the whole
     * response is thrown; otherwise the body from response.d() is returned.
     */
    public CodeResponse getDeviceCode() throws IOException {
        final j<CodeResponse> response = deviceApi.getCode(clientId, SCOPE_JOINER.join(scopes)).a();
        if (!response.c()) {
            throw new HttpException(response);
        } else {
            return response.d();
        }
    }

    public void logout() {
    }

    /**
     * ClientParametersAuthentication adds the client id and secret as request parameters.
     * executeUnparsed throws on a non-success response, so only a successful body reaches parseAs
     * and is read as an IdTokenResponse.
     */
    public IdTokenResponse getToken(final String deviceCode) throws IOException {
        final DeviceTokenRequest tokenRequest = new DeviceTokenRequest(transport, jsonFactory, new GenericUrl(TOKEN_URL), deviceCode);
        tokenRequest.setClientAuthentication(new ClientParametersAuthentication(clientId, clientSecret));
        final HttpResponse response = tokenRequest.executeUnparsed();
        return response.parseAs(IdTokenResponse.class);
    }
}
