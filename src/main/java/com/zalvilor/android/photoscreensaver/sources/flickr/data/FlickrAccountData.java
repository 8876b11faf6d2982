/*
 * Holds one Flickr account's OAuth token pair, user id, display name and chosen set of user ids,
 * and Jackson rebuilds it through the annotated constructor and writes it back through the
 * annotated getters. create wraps the data in a Flickr-typed Account named by getRealName.
 * toClient pairs the app-wide API key and secret from string resources with this account's token
 * pair to build a FlickrClient. toId gives userId as the account identity.
 */
package com.zalvilor.android.photoscreensaver.sources.flickr.data;

import android.content.Context;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.zalvilor.android.photoscreensaver.R;
import com.zalvilor.android.photoscreensaver.db.dao.account.Account;
import com.zalvilor.android.photoscreensaver.sources.PhotoProviderType;
import com.zalvilor.android.photoscreensaver.sources.flickr.client.FlickrClient;
import com.google.common.base.MoreObjects;
import com.google.common.base.Strings;
import com.googlecode.flickrjandroid.Flickr;
import com.googlecode.flickrjandroid.oauth.OAuthToken;

import java.util.Set;

@SuppressWarnings("unused")
public class FlickrAccountData implements Account.Data {

  /**
   * Used by getRealName whenever the stored name is null or empty.
   */
  private static final String DEFAULT_REAL_NAME = "Unknown";

  private final String oauthToken;
  private final String oauthTokenSecret;
  private final String userId;
  private final String realName;
  /**
   * Kept exactly as the constructor received it, and may be null; FlickrChooseContactsStep changes
   * it by replacing the whole data object.
   */
  private final Set<String> userIds;

  @JsonCreator
  public FlickrAccountData(@JsonProperty("oauthToken") final String oauthToken,
                           @JsonProperty("oauthTokenSecret") final String oauthTokenSecret,
                           @JsonProperty("userId") final String userId,
                           @JsonProperty("realName") final String realName,
                           @JsonProperty("userIds") final Set<String> userIds) {
    this.oauthToken = oauthToken;
    this.oauthTokenSecret = oauthTokenSecret;
    this.userId = userId;
    this.realName = realName;
    this.userIds = userIds;
  }

  public static Account<FlickrAccountData> create(final FlickrAccountData data) {
    // The account's display name comes from getRealName, so an empty stored name shows as
    // "Unknown".
    return Account.create(PhotoProviderType.FLICKR, data.getRealName(), data, true, false);
  }

  @JsonProperty
  public String getOauthToken() {
    return oauthToken;
  }

  @JsonProperty
  public String getOauthTokenSecret() {
    return oauthTokenSecret;
  }

  @JsonProperty
  public String getRealName() {
    // Jackson serializes through this getter, so a stored realName of "" is written back as
    // "Unknown" on the next save.
    return Strings.isNullOrEmpty(realName) ? DEFAULT_REAL_NAME : realName;
  }

  @JsonProperty
  public String getUserId() {
    return userId;
  }

  @JsonProperty
  public Set<String> getUserIds() {
    return userIds;
  }

  public FlickrClient toClient(Context context) {

    // The API key and secret are shared by every Flickr account; only the token pair differs per
    // account.
    final Flickr flickr = new Flickr(
        context.getString(R.string.keys_flickr_key),
        context.getString(R.string.keys_flickr_secret));
    final OAuthToken oAuthToken = new OAuthToken(oauthToken, oauthTokenSecret);
    return new FlickrClient(oAuthToken, flickr);
  }

  @Override
  public String toId() {
    return userId;
  }

  @Override
  public String toString() {
    // The OAuth token and secret are left out of this text.
    return MoreObjects.toStringHelper(this).add("userId", userId).add("realName", realName)
        .add("userIds", userIds).toString();
  }
}
