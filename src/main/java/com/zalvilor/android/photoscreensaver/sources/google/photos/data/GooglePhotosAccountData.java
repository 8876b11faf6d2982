/*
 * Holds a Google Photos account's stored sign-in fields, which are passed up to the shared Google
 * account data, plus two flags that choose whether shared albums appear in the gallery and in the
 * screensaver. Jackson builds instances through the annotated constructor and serializes them
 * through the @JsonProperty getters, so each flag's property name must match in both places for
 * the data to round-trip. The static create wraps the data as a GOOGLE_PHOTOS account, and
 * toClient turns the stored credential into a Photos Library API client.
 */
package com.zalvilor.android.photoscreensaver.sources.google.photos.data;

import android.content.Context;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.zalvilor.android.photoscreensaver.db.dao.account.Account;
import com.zalvilor.android.photoscreensaver.sources.PhotoProviderType;
import com.zalvilor.android.photoscreensaver.sources.google.GoogleAccountData;
import com.google.api.client.auth.oauth2.Credential;
import com.google.common.base.MoreObjects;
import com.google.photos.library.v1.PhotosLibraryClient;
import com.google.photos.library.v1.PhotosLibrarySettings;

import com.google.api.gax.core.FixedCredentialsProvider;
import com.google.auth.oauth2.AccessToken;
import com.google.auth.oauth2.GoogleCredentials;

import java.io.IOException;
import java.util.Date;

public class GooglePhotosAccountData extends GoogleAccountData {

    /**
     * Starting values for the two shared-album flags; neither constant is read in this class,
     * which takes its flags from the constructor.
     */
    public static final boolean DEFAULT_INCLUDE_SHARED_ALBUMS_IN_GALLERY = false;
    public static final boolean DEFAULT_INCLUDE_SHARED_ALBUMS_IN_SCREENSAVER = false;

    /**
     * Not final, so settings screens can flip these through the setters after construction, and
     * the getters report the current value to Jackson.
     */
    private boolean includeSharedAlbumsInGallery;
    private boolean includeSharedAlbumsInScreensaver;

    @JsonCreator
    public GooglePhotosAccountData(@JsonProperty("clientId") final String clientId,
                                   @JsonProperty("clientSecret") final String clientSecret,
                                   @JsonProperty("refreshToken") final String refreshToken,
                                   @JsonProperty("userId") final String userId,
                                   @JsonProperty("username") final String username,
                                   @JsonProperty("includeSharedAlbumsInGallery") final boolean includeSharedAlbumsInGallery,
                                   @JsonProperty("includeSharedAlbumsInScreensaver") final boolean includeSharedAlbumsInScreensaver) {
        super(clientId, clientSecret, refreshToken, userId, username);
        this.includeSharedAlbumsInGallery = includeSharedAlbumsInGallery;
        this.includeSharedAlbumsInScreensaver = includeSharedAlbumsInScreensaver;
    }

    public static Account<GooglePhotosAccountData> create(final GooglePhotosAccountData data) {
        // The account is typed GOOGLE_PHOTOS and named after the data's username as it stands at
        // this call.
        return Account.create(PhotoProviderType.GOOGLE_PHOTOS, data.getUsername(), data, true, false);
    }

    @JsonProperty
    public boolean isIncludeSharedAlbumsInGallery() {
        return includeSharedAlbumsInGallery;
    }

    @JsonProperty
    public boolean isIncludeSharedAlbumsInScreensaver() {
        return includeSharedAlbumsInScreensaver;
    }

    public void setIncludeSharedAlbumsInGallery(final boolean includeSharedAlbumsInGallery) {
        this.includeSharedAlbumsInGallery = includeSharedAlbumsInGallery;
    }

    public void setIncludeSharedAlbumsInScreensaver(final boolean includeSharedAlbumsInScreensaver) {
        this.includeSharedAlbumsInScreensaver = includeSharedAlbumsInScreensaver;
    }

    public PhotosLibraryClient toClient(final Context context) throws IOException {
        // The access token and its expiry are read from the credential once, and the client
        // receives a fixed provider built from that single token, so a client kept past the expiry
        // must be replaced by calling toClient again.
        final Credential credential = toCredential(context);
        final AccessToken accessToken = new AccessToken(credential.getAccessToken(), new Date(credential.getExpirationTimeMilliseconds()));
        return PhotosLibraryClient.initialize(PhotosLibrarySettings.newBuilder()
                .setCredentialsProvider(FixedCredentialsProvider.create(GoogleCredentials.create(accessToken)))
                .build());
    }

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this)
                .add("super", super.toString())
                .add("includeSharedAlbumsInGallery", includeSharedAlbumsInGallery)
                .add("includeSharedAlbumsInScreensaver", includeSharedAlbumsInScreensaver)
                .toString();
    }
}
