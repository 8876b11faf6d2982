/*
 * Holds the settings of one Google photo account and maps them to and from JSON through the
 * Jackson-annotated constructor and getters. The credentials and ids are final. The user id list
 * and the album and archive options can be changed through setters. create wraps the data in an
 * Account of type PICASA, named by the account's username. toCredential turns the stored refresh
 * token into a live GoogleCredential, using the app's resource keys when no client id or secret
 * was stored.
 */
package com.zalvilor.android.photoscreensaver.sources.google.data;

import android.content.Context;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.zalvilor.android.photoscreensaver.R;
import com.zalvilor.android.photoscreensaver.db.entities.Account;
import com.zalvilor.android.photoscreensaver.sources.PhotoProviderType;
import com.google.api.client.auth.oauth2.Credential;
import com.google.api.client.extensions.android.http.AndroidHttp;
import com.google.api.client.extensions.android.json.AndroidJsonFactory;
import com.google.api.client.googleapis.auth.oauth2.GoogleCredential;
import com.google.common.base.MoreObjects;
import com.google.common.base.Optional;
import com.google.common.base.Strings;
import com.google.common.base.Throwables;

import java.io.IOException;
import java.util.Set;

public class GoogleAccountData implements Account.Data {

    /**
     * Used when the JSON has no numDaysForIncludeAllPhotosAlbum. Long.MAX_VALUE places no
     * practical day limit.
     */
    public static final long DEFAULT_DAYS_TO_SYNC_ALL_PHOTOS_ALBUM = Long.MAX_VALUE;

    public static final boolean DEFAULT_INCLUDE_DATE_ALBUMS    = false;
    public static final boolean DEFAULT_INCLUDE_ARCHIVED_PHOTOS = false;

    public static final String CLAIRES_ACCOUNT_ID = "100000000000000000001";

    /**
     * Uses getUsername() rather than the field, so the account name is never null or empty; it
     * falls back to "Unknown".
     */
    public static Account<GoogleAccountData> create(final GoogleAccountData data) {
        return Account.create(PhotoProviderType.PICASA, data.getUsername(), data, true, false);
    }

    private static final String DEFAULT_USERNAME = "Unknown";

    private final String clientId;
    private final String clientSecret;
    private final String refreshToken;
    private final String userId;
    private final String username;

    /**
     * These four fields are not final, because the setters below change them after construction.
     */
    private Set<String> userIds;
    private boolean includeDateAlbums;
    private boolean includeArchivedPhotos;
    private long numDaysForIncludeAllPhotosAlbum;

    /**
     * numDaysForIncludeAllPhotosAlbum is a boxed Long, so a missing JSON value arrives as null and
     * is replaced by DEFAULT_DAYS_TO_SYNC_ALL_PHOTOS_ALBUM. The two booleans are primitives, so a
     * missing value becomes false.
     */
    @JsonCreator public GoogleAccountData(@JsonProperty("clientId") final String clientId,
                                          @JsonProperty("clientSecret") final String clientSecret,
                                          @JsonProperty("refreshToken") final String refreshToken,
                                          @JsonProperty("userId") final String userId,
                                          @JsonProperty("username") final String username,
                                          @JsonProperty("userIds") final Set<String> userIds,
                                          @JsonProperty("includeDateAlbums") final boolean includeDateAlbums,
                                          @JsonProperty("includeArchivedPhotos") final boolean includeArchivedPhotos,
                                          @JsonProperty("numDaysForIncludeAllPhotosAlbum") final Long numDaysForIncludeAllPhotosAlbum) {
        this.clientId = clientId;
        this.clientSecret = clientSecret;
        this.refreshToken = refreshToken;
        this.userId = userId;
        this.username = username;
        this.userIds = userIds;
        this.includeDateAlbums = includeDateAlbums;
        this.includeArchivedPhotos = includeArchivedPhotos;
        this.numDaysForIncludeAllPhotosAlbum = Optional.fromNullable(numDaysForIncludeAllPhotosAlbum).or(DEFAULT_DAYS_TO_SYNC_ALL_PHOTOS_ALBUM);
    }

    @JsonProperty public String getClientId() {
        return clientId;
    }

    @JsonProperty public String getClientSecret() {
        return clientSecret;
    }

    @JsonProperty public String getRefreshToken() {
        return refreshToken;
    }

    @JsonProperty public String getUserId() {
        return userId;
    }

    /**
     * A null or empty username is reported as "Unknown". This getter is also the JSON property, so
     * such an account is written out with "Unknown" and reads back with that literal name.
     */
    @JsonProperty public String getUsername() {
        return Strings.isNullOrEmpty(username) ? DEFAULT_USERNAME : username;
    }

    @JsonProperty public Set<String> getUserIds() {
        return userIds;
    }

    public void setUserIds(final Set<String> userIds) {
        this.userIds = userIds;
    }

    @JsonProperty public boolean isIncludeDateAlbums() {
        return includeDateAlbums;
    }

    public void setIncludeDateAlbums(final boolean includeDateAlbums) {
        this.includeDateAlbums = includeDateAlbums;
    }

    @JsonProperty
    public long getNumDaysForIncludeAllPhotosAlbum() {
        return numDaysForIncludeAllPhotosAlbum;
    }

    public void setNumDaysForIncludeAllPhotosAlbum(final long numDaysForIncludeAllPhotosAlbum) {
        this.numDaysForIncludeAllPhotosAlbum = numDaysForIncludeAllPhotosAlbum;
    }

    @JsonProperty
    public boolean isIncludeArchivedPhotos() {
        return includeArchivedPhotos;
    }

    public void setIncludeArchivedPhotos(final boolean includeArchivedPhotos) {
        this.includeArchivedPhotos = includeArchivedPhotos;
    }

    /**
     * The account id is the Google user id, not the display name.
     */
    @Override
    public String toId() {
        return userId;
    }

    /**
     * Builds a GoogleCredential with the Android HTTP transport and JSON factory and sets the
     * stored refresh token. It then makes a blocking network request for an access token before
     * returning.
     */
    public Credential toCredential(final Context context) {
        // Only null falls back to the resource strings; an empty stored id or secret is used as it
        // is. context.getString runs in every case, because or() takes an already computed value.
        final String playServicesClientId = Optional.fromNullable(clientId).or(context.getString(R.string.keys_google_playservices_client_id));
        final String playServicesClientSecret = Optional.fromNullable(clientSecret).or(context.getString(R.string.keys_google_playservices_client_secret));

        final GoogleCredential credential = new GoogleCredential.Builder()
                .setClientSecrets(playServicesClientId, playServicesClientSecret)
                .setJsonFactory(AndroidJsonFactory.getDefaultInstance())
                .setTransport(AndroidHttp.newCompatibleTransport())
                .build().setRefreshToken(refreshToken);
        try {
            // Fetch an access token using the refresh token.
            credential.refreshToken();
            return credential;
        } catch (final IOException e) {
            throw Throwables.propagate(e);
        }
    }

    /**
     * The string leaves out clientSecret, refreshToken and numDaysForIncludeAllPhotosAlbum and
     * prints the raw username field, which may be null, rather than the "Unknown" fallback.
     */
    @Override public String toString() {
        return MoreObjects.toStringHelper(this)
                .add("clientId", clientId)
                .add("userId", userId)
                .add("username", username)
                .add("userIds", userIds)
                .add("includeDateAlbums", includeDateAlbums)
                .add("includeArchivedPhotos", includeArchivedPhotos)
                .toString();
    }
}
