/*
 * Signs a user in to Flickr in two halves that share the callback and requestToken fields. login
 * makes the request-token call on the caller's thread, stores the token and listener, and opens
 * the approval page. resume runs later: it takes both fields once, reads the verifier from the
 * redirect data held by AppAuth, and on a new thread trades it for an access token and the user's
 * details. Failures in either half go to the listener's onError, and a missing verifier goes to
 * onCancelled. logout clears the pending pair so a late resume does nothing.
 */
package com.zalvilor.android.photoscreensaver.sources.flickr.auth;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.zalvilor.android.photoscreensaver.R;
import com.zalvilor.android.photoscreensaver.auth.AuthenticationHelper;
import com.zalvilor.android.photoscreensaver.auth.OnLoginResultListener;
import com.zalvilor.android.photoscreensaver.settings.steps.sources.AbstractAuthenticatedSourceStep;
import com.zalvilor.android.photoscreensaver.sources.flickr.data.FlickrAccountData;
import com.zalvilor.android.photoscreensaver.util.auth.oauth.AppAuth;
import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableSet;
import com.googlecode.flickrjandroid.Flickr;
import com.googlecode.flickrjandroid.FlickrException;
import com.googlecode.flickrjandroid.auth.Permission;
import com.googlecode.flickrjandroid.oauth.OAuth;
import com.googlecode.flickrjandroid.oauth.OAuthToken;
import com.googlecode.flickrjandroid.people.User;

import java.net.URL;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Flickr sign-in through OAuth 1.0a (flickrj): get a request token, let the user approve it in the
 * browser, which redirects to the AppAuth activity, then swap the verifier for an access token.
 */
public class FlickrAuthenticationHelper extends AuthenticationHelper<FlickrAccountData> {

    private static final Logger LOG = LoggerFactory.getLogger(FlickrAuthenticationHelper.class);

    /**
     * Label passed with every success or error so the listener can tell which sign-in method
     * reported it.
     */
    private static final String AUTH_METHOD = "Flickr OAuth";
    /**
     * Redirect target given to Flickr with the request token, built from AppAuth's scheme and path
     * so the browser's redirect comes back where resume can read it.
     */
    private static final String CALLBACK_URL = AppAuth.APP_AUTH_SCHEME + ":" + AppAuth.APP_AUTH_PATH;

    /**
     * Both are set by login. Until then resume does nothing.
     */
    private volatile OnLoginResultListener<FlickrAccountData> callback;
    /**
     * Holds the token secret as well as the token; resume needs both, together with the verifier,
     * for the access-token exchange.
     */
    private volatile OAuthToken requestToken;

    public FlickrAuthenticationHelper(final AbstractAuthenticatedSourceStep<FlickrAccountData> step) {
        super(step);
    }

    /**
     * A fresh client with the app key and secret from string resources; login and resume each make
     * their own, so no client state carries over between the two halves.
     */
    private Flickr createFlickr(final Context context) {
        return new Flickr(context.getString(R.string.keys_flickr_key), context.getString(R.string.keys_flickr_secret));
    }

    @Override
    public void login(final OnLoginResultListener<FlickrAccountData> callback) {
        // Throws outside the try, so a missing context reaches the caller as a
        // NullPointerException rather than the listener.
        final Context context = Preconditions.checkNotNull(getContext());
        try {
            // Runs on the step's login thread: the request token is a network call.
            final Flickr flickr = createFlickr(context);
            final OAuthToken token = flickr.getOAuthInterface().getRequestToken(CALLBACK_URL);
            final URL url = flickr.getOAuthInterface().buildAuthenticationUrl(Permission.READ, token);
            // The fields are written only after both network calls succeed; if either throws, the
            // listener gets onError and the fields keep whatever they held before.
            this.requestToken = token;
            this.callback = callback;
            LOG.debug("Opening Flickr authorisation page: {}", url);
            // FLAG_ACTIVITY_NEW_TASK lets the browser be started from a context that is not an
            // Activity, which Android otherwise refuses.
            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url.toString())).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        } catch (final Exception e) {
            callback.onError(e, AUTH_METHOD);
        }
    }

    @Override
    public void resume() {
        // Copies to locals, then clears the fields, so a second resume finds them null and the
        // pending sign-in completes at most once.
        final OnLoginResultListener<FlickrAccountData> listener = this.callback;
        final OAuthToken token = this.requestToken;
        if (listener == null || token == null) {
            return;
        }
        this.callback = null;
        this.requestToken = null;

        final Uri uri = AppAuth.takeData();
        // For a redirect like the callback URL with "?oauth_token=t&oauth_verifier=v", the
        // verifier is "v"; no stored redirect, or one without that parameter, gives null.
        final String verifier = uri == null ? null : uri.getQueryParameter("oauth_verifier");
        // Coming back without a redirect (e.g. backing out of the browser) counts as a cancel.
        if (verifier == null) {
            listener.onCancelled();
            return;
        }

        // The context is checked here, on the calling thread, before any work is handed to the new
        // thread.
        final Context context = Preconditions.checkNotNull(getContext());
        // The access-token exchange and user lookup are network calls, so they run on their own
        // thread, and the listener is called back on that thread.
        new Thread(() -> {
            try {
                final OAuth oauth = createFlickr(context).getOAuthInterface()
                        .getAccessToken(token.getOauthToken(), token.getOauthTokenSecret(), verifier);
                final User user = oauth.getUser();
                // A user without an id can't make account data; throwing sends it to the same
                // onError path as network failures.
                if (user == null || user.getId() == null) {
                    throw new FlickrException("Flickr returned no user");
                }
                // Display name is the real name, falling back to the username when the real name
                // is null or empty: real name "" and username "pix" gives "pix". The last argument
                // is a set holding only the user's own id.
                final FlickrAccountData data = new FlickrAccountData(
                        oauth.getToken().getOauthToken(),
                        oauth.getToken().getOauthTokenSecret(),
                        user.getId(),
                        user.getRealName() == null || user.getRealName().isEmpty() ? user.getUsername() : user.getRealName(),
                        ImmutableSet.of(user.getId()));
                listener.onSuccess(FlickrAccountData.create(data), AUTH_METHOD);
            } catch (final Exception e) {
                listener.onError(e, AUTH_METHOD);
            }
        }).start();
    }

    @Override
    public void logout() {
        // Drops a pending redirect so it can't complete a later sign-in.
        this.callback = null;
        this.requestToken = null;
        AppAuth.takeData();
    }
}
