/*
 * Token request for the device grant: the grant type is fixed at construction, and the @Key field
 * adds the device code to the form body under the name "code", sent along with TokenRequest's own
 * fields.
 */
package com.zalvilor.android.photoscreensaver.util.auth.device;

import com.google.api.client.auth.oauth2.TokenRequest;
import com.google.api.client.http.GenericUrl;
import com.google.api.client.http.HttpTransport;
import com.google.api.client.json.JsonFactory;
import com.google.api.client.util.Key;

public class DeviceTokenRequest extends TokenRequest {

    @Key("code")
    private String deviceCode;

    public DeviceTokenRequest(HttpTransport transport, JsonFactory jsonFactory, GenericUrl tokenServerUrl, String deviceCode) {
        super(transport, jsonFactory, tokenServerUrl, "http://oauth.net/grant_type/device/1.0");
        setDeviceCode(deviceCode);
    }

    public String getDeviceCode() {
        return deviceCode;
    }

    public void setDeviceCode(String deviceCode) {
        this.deviceCode = deviceCode;
    }

}
