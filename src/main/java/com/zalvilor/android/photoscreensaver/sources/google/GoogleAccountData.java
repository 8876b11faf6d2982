/*
 * Base data for Google accounts: OAuth client id and secret, a refresh token, and the user's id
 * and name, serialized by Jackson through the constructor and getters. toCredential turns the
 * refresh token into a refreshed Credential and caches it for five minutes per token. A null
 * client id or secret falls back to the Play Services keys in resources. Subclasses supply the
 * concrete type.
 */
package com.zalvilor.android.photoscreensaver.sources.google;

import android.content.Context;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.zalvilor.android.photoscreensaver.R;
import com.zalvilor.android.photoscreensaver.db.dao.account.Account;
import com.zalvilor.android.photoscreensaver.util.JsonUtil;
import com.zalvilor.android.photoscreensaver.util.io.NetworkUtil;
import com.google.api.client.auth.oauth2.Credential;
import com.google.api.client.googleapis.auth.oauth2.GoogleCredential;
import com.google.common.base.MoreObjects;
import com.google.common.base.Strings;
import com.google.common.cache.Cache;
import com.google.common.cache.CacheBuilder;

import java.io.IOException;
import java.util.Optional;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;

@SuppressWarnings("unused")
public abstract class GoogleAccountData implements Account.Data {

  /**
   * Used by getUsername when the stored name is null or empty, for example when the ID token lacks
   * a name claim.
   */
  private static final String DEFAULT_USERNAME = "Unknown";

  /**
   * Shared by all instances and subclasses and keyed by refresh token. An entry is dropped five
   * minutes after it is written, so the next call builds a credential and refreshes it again.
   */
  private static final Cache<String, Credential> CREDENTIALS =
      CacheBuilder.newBuilder().expireAfterWrite(5, TimeUnit.MINUTES).build();

  private final String clientId;
  private final String clientSecret;
  private final String refreshToken;

  private final String userId;
  private final String username;

  @JsonCreator
  public GoogleAccountData(@JsonProperty("clientId") final String clientId,
                           @JsonProperty("clientSecret") final String clientSecret, @JsonProperty("refreshToken") final String refreshToken,
                           @JsonProperty("userId") final String userId, @JsonProperty("username") final String username) {
    this.clientId = clientId;
    this.clientSecret = clientSecret;
    this.refreshToken = refreshToken;
    this.userId = userId;
    this.username = username;
  }

  @JsonProperty
  public String getClientId() {
    return clientId;
  }

  @JsonProperty
  public String getClientSecret() {
    return clientSecret;
  }

  @JsonProperty
  public String getRefreshToken() {
    return refreshToken;
  }

  @JsonProperty
  public String getUserId() {
    return userId;
  }

  @JsonProperty
  public String getUsername() {
    // As with the name in FlickrAccountData, an empty name is written back as "Unknown" on
    // serialization.
    return Strings.isNullOrEmpty(username) ? DEFAULT_USERNAME : username;
  }

  public Credential toCredential(final Context context) {

    try {
      // The loader runs only on a cache miss. A null refreshToken makes the Guava cache throw
      // NullPointerException first. A RuntimeException from the loader reaches the caller as
      // Guava's UncheckedExecutionException, not through the ExecutionException catch below.
      return CREDENTIALS.get(refreshToken, () -> {

        // orElse takes an already evaluated value, so the resource string is read even when
        // clientId is set.
        final String id = Optional.ofNullable(clientId).orElse( context.getString(R.string.keys_google_playservices_client_id) );
        final String secret = Optional.ofNullable(clientSecret).orElse( context.getString(R.string.keys_google_playservices_client_secret) );
        final GoogleCredential credential = new GoogleCredential.Builder()
            .setClientSecrets(id, secret)
            .setJsonFactory(JsonUtil.JSON_FACTORY)
            .setTransport(NetworkUtil.HTTP_TRANSPORT)
            .build()
            .setRefreshToken(refreshToken);
        try {
          // Refreshing right away fetches an access token, so a credential taken from the cache is
          // ready to use.
          credential.refreshToken();
        } catch (IOException e) {
          throw new RuntimeException(e);
        }
        return credential;
      });
    } catch (ExecutionException e) {
      throw new RuntimeException(e);
    }
  }

  @Override
  public String toId() {
    return userId;
  }

  @Override
  public String toString() {
    // The client secret and refresh token are left out of this text.
    return MoreObjects.toStringHelper(this).add("clientId", clientId).add("userId", userId).add("username", username).toString();
  }
}
