/*
 * Holds the Facebook login result that is stored with an account: the access token, the user's id
 * and name, and a set of user ids, all read and written by Jackson through the annotated
 * constructor and getters. It can wrap itself in a FACEBOOK Account and can build a facebook4j
 * client from its token.
 */
package com.zalvilor.android.photoscreensaver.sources.facebook.data;

import android.content.Context;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.zalvilor.android.photoscreensaver.R;
import com.zalvilor.android.photoscreensaver.db.dao.account.Account;
import com.zalvilor.android.photoscreensaver.sources.PhotoProviderType;
import com.google.common.base.MoreObjects;
import com.google.common.base.Strings;

import facebook4j.Facebook;
import facebook4j.FacebookFactory;
import facebook4j.auth.AccessToken;

import java.util.Set;

public class FacebookAccountData implements Account.Data {

    /**
     * The account is named after getUsername, so an empty name becomes "Unknown".
     */
    public static Account<FacebookAccountData> create(final FacebookAccountData data) {
        return Account.create(PhotoProviderType.FACEBOOK, data.getUsername(), data, true, false);
    }

    private static final String DEFAULT_USERNAME = "Unknown";

    private final String accessToken;
    private final String userId;
    private final String username;
    private final Set<String> userIds;

    @JsonCreator
    public FacebookAccountData(@JsonProperty("accessToken") final String accessToken,
                               @JsonProperty("userId") final String userId,
                               @JsonProperty("username") final String username,
                               @JsonProperty("userIds") final Set<String> userIds) {
        this.accessToken = accessToken;
        this.userId = userId;
        this.username = username;
        this.userIds = userIds;
    }

    @JsonProperty
    public String getAccessToken() {
        return accessToken;
    }

    @JsonProperty
    public String getUserId() {
        return userId;
    }

    @JsonProperty
    public Set<String> getUserIds() {
        return userIds;
    }

    /**
     * When Strings.isNullOrEmpty(username) holds, "Unknown" is returned instead. Because this getter is a
     * JsonProperty, the fallback is also what gets written out.
     */
    @JsonProperty
    public String getUsername() {
        return Strings.isNullOrEmpty(username) ? DEFAULT_USERNAME : username;
    }

    /**
     * Builds a new client on each call, with the app id and client token taken from string
     * resources, unlike the login helper, which reads them from FacebookSdk.
     */
    public Facebook toClient(final Context context) {
        Facebook facebook = new FacebookFactory().getInstance();
        facebook.setOAuthAppId(context.getString(R.string.keys_facebook_app_id), context.getString(R.string.keys_facebook_client_token));
        facebook.setOAuthAccessToken(new AccessToken(accessToken));
        return facebook;
    }

    @Override
    public String toId() {
        // The account's identity is the Facebook user id, not the token or the name.
        return userId;
    }

    @Override
    public String toString() {
        // accessToken is not included, so logging this object does not print the token.
        return MoreObjects.toStringHelper(this)
            .add("userId", userId)
            .add("username", username)
            .add("userIds", userIds)
            .toString();
    }
}
