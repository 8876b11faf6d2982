/*
 * Declares the single device-code endpoint: getCode posts to the path below with a client id and a
 * space-joined scope string, and returns a Call for a CodeResponse.
 */
package com.zalvilor.android.photoscreensaver.sources.google.auth.client.api;

import com.zalvilor.android.photoscreensaver.sources.google.auth.client.transferables.CodeResponse;

import retrofit2.Call;
import retrofit2.b.c;
import retrofit2.b.e;
import retrofit2.b.o;

public interface DeviceApi {

    @o(a = "/o/oauth2/device/code")
    @e
    Call<CodeResponse> getCode(@c(a = "client_id") String clientId, @c(a = "scope") String scopes);
}
