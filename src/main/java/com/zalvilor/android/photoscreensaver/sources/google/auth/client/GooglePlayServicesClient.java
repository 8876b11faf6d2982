/*
 * Signs a user in to a Google account through Google Play Services and turns the result into a
 * refresh token. The constructor builds a sign-in client that asks for a server auth code and for
 * each given scope. signIn starts the sign-in activity under a new request code and keeps the
 * listener under that code. handleLoginResult later matches the returned code, reads the account,
 * and exchanges the auth code for tokens on a new thread before calling the listener. The other
 * methods check whether Play Services is present, report its versions and sign out.
 */
package com.zalvilor.android.photoscreensaver.sources.google.auth.client;

import android.content.Context;
import android.content.Intent;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import com.zalvilor.android.photoscreensaver.R;
import com.zalvilor.android.photoscreensaver.util.JsonUtil;
import com.zalvilor.android.photoscreensaver.util.io.NetworkUtil;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignInStatusCodes;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.Scope;
import com.google.api.client.auth.oauth2.TokenResponse;
import com.google.api.client.googleapis.auth.oauth2.GoogleAuthorizationCodeTokenRequest;
import com.google.api.client.googleapis.auth.oauth2.GoogleTokenResponse;
import com.google.common.base.Preconditions;
import com.google.common.collect.Maps;

import java.io.IOException;
import java.util.Collection;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class GooglePlayServicesClient {
    private static final Logger LOG = LoggerFactory.getLogger(GooglePlayServicesClient.class);
    /**
     * Supplies request codes for sign-in activities; incrementAndGet makes the first code 20001
     * and gives concurrent callers distinct codes.
     */
    private static final AtomicInteger REQUEST_CODE_COUNTER = new AtomicInteger(20000);

    private static final String GOOGLE_OAUTH_TOKEN_URL = "https://www.googleapis.com/oauth2/v4/token";

    /**
     * Holds listeners that are waiting for a sign-in result, keyed by the request code signIn
     * used; each entry is removed when its result is handled.
     */
    private final Map<Integer, GoogleAccountResultListener> loginResultListeners = Maps.newConcurrentMap();

    private final Context context;
    private final String clientId;
    private final String clientSecret;
    private final GoogleSignInClient client;

    public GooglePlayServicesClient(@NonNull final Context context,
                                    @NonNull final String clientId,
                                    @NonNull final String clientSecret,
                                    @NonNull final Collection<String> scopes) {
        this.context = context;
        this.clientId = clientId;
        this.clientSecret = clientSecret;

        // The true flag asks for an auth code that can be exchanged for a refresh token, which
        // handleLoginResult hands to the listener.
        final GoogleSignInOptions.Builder optionsBuilder = new GoogleSignInOptions.Builder()
                .requestServerAuthCode(clientId, true);
        for (final String scope : scopes) {
            optionsBuilder.requestScopes(new Scope(scope));
        }
        this.client = GoogleSignIn.getClient(context, optionsBuilder.build());
    }

    /**
     * Exchanges a server auth code at the token endpoint, authenticating with this client's ID and
     * secret; execute blocks on the network and throws IOException on failure.
     */
    private GoogleTokenResponse getToken(final String serverAuthCode) throws IOException {
        return new GoogleAuthorizationCodeTokenRequest(
                NetworkUtil.HTTP_TRANSPORT,
                JsonUtil.JSON_FACTORY,
                GOOGLE_OAUTH_TOKEN_URL,
                clientId,
                clientSecret,
                serverAuthCode,
                ""
        ).execute();
    }

    /**
     * Formats the installed Play Services version and the client library version into one string,
     * or returns null if either query throws.
     */
    public String getVersion() {
        try {
            final GoogleApiAvailability gapi = GoogleApiAvailability.getInstance();
            final int version             = gapi.getApkVersion(context);
            final int clientLibraryVersion = gapi.getClientVersion(context);
            return String.format("apk=%s, client=%s", version, clientLibraryVersion);
        } catch (final Exception e) {
            LOG.warn("Failed to check for Google Play Services", e);
            return null;
        }
    }

    /**
     * Returns false when the request code was never issued by signIn or was already handled, so
     * the caller can route the result elsewhere; otherwise it consumes the listener and returns
     * true whatever the outcome.
     */
    public boolean handleLoginResult(final int requestCode, final Intent data) {
        final GoogleAccountResultListener listener = loginResultListeners.remove(requestCode);
        if (listener == null) {
            return false;
        }

        try {

            final GoogleSignInAccount account = GoogleSignIn.getSignedInAccountFromIntent(data)
                    .getResult(ApiException.class);
            // A null account becomes an IllegalStateException, which the general catch below
            // reports through onError.
            Preconditions.checkState(account != null, "Signed in with null account");

            // The token exchange does network I/O, so it runs on a new thread; onSuccess and
            // exchange errors reach the listener from that thread, while cancellation and sign-in
            // errors arrive on the caller's thread.
            new Thread(() -> {
                try {
                    final TokenResponse token = getToken(account.getServerAuthCode());

                    LOG.debug("Signed in to Google account via Google Play Services (clientId: {}).", clientId);
                    listener.onSuccess(
                            clientId,
                            clientSecret,
                            token.getRefreshToken(),
                            account.getId(),
                            account.getEmail()
                    );

                } catch (final Exception e) {
                    listener.onError(e);
                }
            }).start();

        } catch (final ApiException e) {
            final int statusCode = e.getStatusCode();
            // Backing out of the sign-in screen counts as a cancellation; any other status becomes
            // an error message built from the numeric code and its name.
            if (statusCode == GoogleSignInStatusCodes.SIGN_IN_CANCELLED) {
                listener.onCancelled();

            } else {
                final String message = GoogleSignInStatusCodes.getStatusCodeString(statusCode);
                listener.onError(new IllegalStateException(context.getString(R.string.source_google_login_error_unknown, statusCode, message)));
            }

        } catch (final Exception e) {
            listener.onError(e);
        }

        return true;
    }

    public boolean isAvailable() {
        try {
            return GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(context) == ConnectionResult.SUCCESS;
        } catch (final Exception e) {
            LOG.warn("Failed to check for Google Play Services", e);
            return false;
        }
    }

    public void logout() {
        try {
            client.signOut();
        } catch (final Exception e) {
            // Ignore
        }
    }

    /**
     * The listener is stored before the activity starts so that its result can find it; the
     * fragment must pass that result to handleLoginResult with the same request code, or the
     * listener stays in the map.
     */
    public void signIn(final Fragment fragment, final GoogleAccountResultListener listener) {
        final int requestCode = REQUEST_CODE_COUNTER.incrementAndGet();

        loginResultListeners.put(requestCode, listener);

        final Intent signInIntent = client.getSignInIntent();
        fragment.startActivityForResult(signInIntent, requestCode);
    }
}
