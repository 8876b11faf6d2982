/*
 * Builds an OAuth2 token request for the device flow. It carries a device code alongside the grant
 * type fixed in the constructor, and inherits sending and response handling from TokenRequest.
 */
package com.zalvilor.android.photoscreensaver.sources.google.auth.client;

import com.google.api.client.auth.oauth2.TokenRequest;
import com.google.api.client.http.GenericUrl;
import com.google.api.client.http.HttpTransport;
import com.google.api.client.json.JsonFactory;
import com.google.api.client.util.Key;

public class DeviceTokenRequest extends TokenRequest {

    @Key("code")
    private String deviceCode;

    public DeviceTokenRequest(final HttpTransport transport, final JsonFactory jsonFactory, final GenericUrl tokenServerUrl, final String deviceCode) {
        super(transport, jsonFactory, tokenServerUrl, "http://oauth.net/grant_type/device/1.0");
        setDeviceCode(deviceCode);
    }

    public String getDeviceCode() {
        return deviceCode;
    }

    public void setDeviceCode(final String deviceCode) {
        this.deviceCode = deviceCode;
    }
}
