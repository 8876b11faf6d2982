package com.zalvilor.android.photoscreensaver.sources.google.photos.data;

import android.content.Context;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.zalvilor.android.photoscreensaver.db.dao.account.Account;
import com.zalvilor.android.photoscreensaver.sources.PhotoProviderType;
import com.zalvilor.android.photoscreensaver.sources.google.GoogleAccountData;
import com.google.api.client.auth.oauth2.Credential;
import com.google.common.base.m;
import com.google.photos.library.v1.PhotosLibraryClient;

import e.e.b.i.a.i_2;
import e.e.c.e.a;
import e.e.c.e.s;

import java.io.IOException;
import java.util.Date;

/**
 * Account data for the Google Photos source: the inherited client and user fields plus two
 * per-account switches for showing shared albums in the gallery and in the screensaver.
 */
public class GooglePhotosAccountData extends GoogleAccountData {

    public static final boolean DEFAULT_INCLUDE_SHARED_ALBUMS_IN_GALLERY = false;
    public static final boolean DEFAULT_INCLUDE_SHARED_ALBUMS_IN_SCREENSAVER = false;

    private boolean includeSharedAlbumsInGallery;
    private boolean includeSharedAlbumsInScreensaver;

    /**
     * Jackson builds instances from stored JSON through this constructor. Each parameter name must
     * match the property name the getters below write, or saved accounts won't read back.
     */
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

    /**
     * Wraps the data in a Google Photos account named after the username. The two trailing flags
     * mean whatever Account.create defines.
     */
    public static Account<GooglePhotosAccountData> create(final GooglePhotosAccountData data) {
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

    /**
     * Builds a Photos Library client from the credential's current access token and expiry. An
     * IOException from toCredential propagates to the caller.
     */
    public PhotosLibraryClient toClient(final Context context) throws IOException {
        final Credential credential = toCredential(context);
        // The expiry is passed in milliseconds since the epoch, so the token stops counting as
        // valid at the moment the credential gives.
        final a accessToken = new a(credential.getAccessToken(), new Date(credential.getExpirationTimeMilliseconds()));
        return PhotosLibraryClient.S0(com.google.photos.library.v1.a.m()
                .r(i_2.b(s.h(accessToken)))
                .n());
    }

    @Override
    public String toString() {
        return m.c(this)
                .e("super", super.toString())
                .f("includeSharedAlbumsInGallery", includeSharedAlbumsInGallery)
                .f("includeSharedAlbumsInScreensaver", includeSharedAlbumsInScreensaver)
                .toString();
    }
}
