/*
 * Retrofit interface that posts a form-encoded code request to a full URL given per call and
 * parses the reply into CodeResponse.
 */
package com.zalvilor.android.photoscreensaver.util.auth.device;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;
import retrofit2.http.Url;

public interface DeviceApi {

    @FormUrlEncoded
    @POST
    Call<CodeResponse> getCode(@Url String url, @Field("client_id") String clientId, @Field("scope") String scope, @Field("response_type") String response);

}
