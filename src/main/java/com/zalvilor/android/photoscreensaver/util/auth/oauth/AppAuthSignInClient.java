/*
 * Drives an OAuth authorization-code sign-in with the AppAuth library in two steps. signIn builds
 * the authorization request, stores it with the callback and opens its URL in a browser, and the
 * redirect lands in the AppAuth activity. The host's next resume call takes that Uri, checks it,
 * exchanges the code for tokens and reports the result through the callback. The pending request
 * and callback are the state shared between the two calls, so resume has to follow signIn. A
 * second signIn before resume replaces the first one's request and callback.
 */
package com.zalvilor.android.photoscreensaver.util.auth.oauth;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.zalvilor.android.photoscreensaver.ui.WebViewActivity;
import com.zalvilor.android.photoscreensaver.util.JsonUtil;
import com.google.api.client.auth.openidconnect.IdToken;
import com.google.common.base.Preconditions;
import com.google.common.base.Strings;

import java.util.Collection;
import java.util.Objects;
import java.util.Set;

import net.openid.appauth.AuthorizationException;
import net.openid.appauth.AuthorizationRequest;
import net.openid.appauth.AuthorizationResponse;
import net.openid.appauth.AuthorizationService;
import net.openid.appauth.AuthorizationServiceConfiguration;
import net.openid.appauth.ClientSecretBasic;
import net.openid.appauth.TokenRequest;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AppAuthSignInClient {

    private static final Logger LOG = LoggerFactory.getLogger(AppAuthSignInClient.class);

    private final Context context;
    private final Uri authUrl;
    private final Uri tokenUrl;
    private final Uri redirectUrl;
    private final String clientId;
    private final String clientSecret;
    private final Collection<String> scopes;

    /**
     * Pending sign-in: signIn sets both fields and resume reads and clears them. They are volatile
     * so that resume sees what signIn wrote.
     */
    private volatile AppAuthCallback callback;
    private volatile AuthorizationRequest request;

    public AppAuthSignInClient(final Context context, final Uri authUrl, final Uri tokenUrl, final Uri redirectUrl, final String clientId, final String clientSecret, final Collection<String> scopes) {
        this.context = context;
        this.authUrl = authUrl;
        this.tokenUrl = tokenUrl;
        this.redirectUrl = redirectUrl;
        this.clientId = clientId;
        this.clientSecret = clientSecret;
        this.scopes = scopes;
    }

    public void resume() {
        // Both fields are cleared once handled, so later resumes do nothing until the next signIn.
        final AuthorizationRequest request = this.request;
        final AppAuthCallback callback = this.callback;
        if (request != null && callback != null) {
            this.request = null;
            this.callback = null;
            // If no redirect Uri was stored before this resume, the sign-in counts as cancelled.
            final Uri uri = AppAuth.takeData();
            if (uri == null) {
                callback.onCancelled();
                return;
            }

            final Set<String> params = uri.getQueryParameterNames();
            // An error query parameter in the redirect is converted into the matching
            // AuthorizationException, and no token call is made.
            if (params.contains("error")) {
                callback.onError(AuthorizationException.fromOAuthRedirect(uri));
                return;
            }

            // Reads the code and state from the redirect, tied to the request that produced it.
            final AuthorizationResponse response = Preconditions.checkNotNull(new AuthorizationResponse.Builder(request).fromUri(uri).build());
            // The returned state must match the one generated for this request, and a mismatch
            // stops before any token call.
            if (!Objects.equals(request.state, response.state)) {
                callback.onError(AuthorizationException.AuthorizationRequestErrors.STATE_MISMATCH);
                return;
            }
            final TokenRequest tokenRequest = response.createTokenExchangeRequest();

            // The token call is asynchronous. The service is disposed inside its callback, after
            // the call completes, and ClientSecretBasic sends the secret as HTTP Basic
            // authentication.
            final AuthorizationService authService = new AuthorizationService(context);
            authService.performTokenRequest(tokenRequest, new ClientSecretBasic(clientSecret), (token, ex) -> {
                authService.dispose();
                if (ex != null) {
                    callback.onError(ex);
                } else {
                    try {
                        final String idTokenString = Preconditions.checkNotNull(token).idToken;
                        // The ID token is optional: without one, userId and userName are null, and
                        // a malformed one throws and goes to onError.
                        final IdToken idToken = Strings.isNullOrEmpty(idTokenString) ? null : IdToken.parse(JsonUtil.JSON_FACTORY, idTokenString);
                        // onSuccess runs on a new thread rather than inside the token callback, so
                        // the listener's work, such as building an Account, runs apart from that
                        // callback's thread.
                        new Thread(() -> {
                            try {
                                LOG.debug("Signed in via AppAuth (clientId: {}).", clientId);
                                // The user id is the ID token's subject claim and the user name is
                                // its "name" claim.
                                callback.onSuccess(
                                        clientId,
                                        clientSecret,
                                        token.accessToken,
                                        token.refreshToken,
                                        idToken == null ? null : idToken.getPayload().getSubject(),
                                        idToken == null ? null : (String) idToken.getPayload().get("name")
                                );
                            } catch (final Exception e) {
                                callback.onError(e);
                            }
                        }).start();
                    } catch (final Exception e) {
                        callback.onError(e);
                    }
                }
            });
        }
    }

    public void signIn(final AppAuthCallback callback) {
        // A fresh request each time, with the random state the builder generates. Response type
        // "code" asks for an authorization code, and setCodeVerifier(null) builds it without a
        // PKCE verifier.
        this.request = new AuthorizationRequest.Builder(
                new AuthorizationServiceConfiguration(authUrl, tokenUrl),
                clientId,
                "code",
                redirectUrl
        ).setCodeVerifier(null).setScopes(scopes).build();
        this.callback = callback;

        // ACTION_VIEW lets a browser or another handler of the URL show the login page.
        final Intent intent = new Intent(Intent.ACTION_VIEW, request.toUri());

        context.startActivity(intent);
    }

    public void logout() {
        // Discards any redirect still stored and clears the web view cookies, so a stale Uri can't
        // complete a later sign-in.
        AppAuth.takeData();
        WebViewActivity.clearCookies();
    }

}
