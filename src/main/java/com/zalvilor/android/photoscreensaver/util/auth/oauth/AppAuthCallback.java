/*
 * Reports how an AppAuth sign-in ended: credentials and user details, cancellation, or an error.
 */
package com.zalvilor.android.photoscreensaver.util.auth.oauth;

public interface AppAuthCallback {

    void onSuccess(String clientId, String clientSecret, String accessToken, String refreshToken, String userId, String userName);
    void onCancelled();
    void onError(Exception e);

}
