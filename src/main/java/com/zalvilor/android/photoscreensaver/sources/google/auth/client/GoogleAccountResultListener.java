/*
 * Receives the outcome of one Google sign-in attempt: the credentials and account details on
 * success, a cancellation, or the exception that stopped it.
 */
package com.zalvilor.android.photoscreensaver.sources.google.auth.client;

import androidx.annotation.NonNull;

public interface GoogleAccountResultListener {

    void onSuccess(@NonNull final String clientId,
                   @NonNull final String clientSecret,
                   @NonNull final String refreshToken,
                   @NonNull final String emailAddress,
                   @NonNull final String displayName);

    void onCancelled();

    void onError(@NonNull final Exception e);
}
