package com.zalvilor.android.photoscreensaver.util.auth.device;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.google.common.base.MoreObjects;

/**
 * The device-code answer, read by Jackson through the annotated constructor. The user enters
 * userCode at verificationUrl; the app polls for a token with deviceCode every interval seconds
 * until expiresIn seconds have passed.
 */
public class CodeResponse {

    private final String deviceCode;
    private final String userCode;
    private final String verificationUrl;
    private final int expiresIn;
    private final int interval;

    public CodeResponse(@JsonProperty("device_code") final String deviceCode,
                        @JsonProperty("user_code") final String userCode,
                        @JsonProperty("verification_url") final String verificationUrl,
                        @JsonProperty("expires_in") final int expiresIn,
                        @JsonProperty("interval") final int interval) {
        this.deviceCode = deviceCode;
        this.userCode = userCode;
        this.verificationUrl = verificationUrl;
        this.expiresIn = expiresIn;
        this.interval = interval;
    }

    public String getDeviceCode() {
        return deviceCode;
    }

    public String getUserCode() {
        return userCode;
    }

    public String getVerificationUrl() {
        return verificationUrl;
    }

    /**
     * Seconds until the device code expires.
     */
    public int getExpiresIn() {
        return expiresIn;
    }

    /**
     * Seconds to wait between token requests.
     */
    public int getInterval() {
        return interval;
    }

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this)
                .add("userCode", userCode)
                .add("verificationUrl", verificationUrl)
                .add("expiresIn", expiresIn)
                .add("interval", interval)
                .toString();
    }
}
