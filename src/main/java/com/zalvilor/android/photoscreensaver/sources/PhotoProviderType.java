/*
 * Enumerates the photo sources and fixes each one's traits: a SourceType that supplies name and
 * icon, a description resource, a help key, the factory that builds its providers, video support,
 * whether the photographer must be shown, a release visibility and a default photo sort order.
 * Visibility is wrapped as a function of Context and evaluated on each call that needs it, and it
 * drives both visibility and the beta, debug or deprecated labels. Photo ids are namespaced with
 * the lower-cased constant name and a dot. Declaration order is also the order used by ORDERING.
 */
package com.zalvilor.android.photoscreensaver.sources;

import android.content.Context;
import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;

import com.zalvilor.android.photoscreensaver.R;
import com.zalvilor.android.photoscreensaver.db.dao.account.Account;
import com.zalvilor.android.photoscreensaver.db.dao.photo.Photo;
import com.zalvilor.android.photoscreensaver.settings.Setting;
import com.zalvilor.android.photoscreensaver.settings.SettingsHelper;
import com.zalvilor.android.photoscreensaver.sources.aerial.AerialProviderFactory;
import com.zalvilor.android.photoscreensaver.sources.amazondrive.AmazonDriveProviderFactory;
import com.zalvilor.android.photoscreensaver.sources.dropbox.DropboxProviderFactory;
import com.zalvilor.android.photoscreensaver.sources.facebook.FacebookProviderFactory;
import com.zalvilor.android.photoscreensaver.sources.fanart.FanartProviderFactory;
import com.zalvilor.android.photoscreensaver.sources.file.external.ExternalProviderFactory;
import com.zalvilor.android.photoscreensaver.sources.file.local.LocalProviderFactory;
import com.zalvilor.android.photoscreensaver.sources.file.mediastore.MediaStoreProviderFactory;
import com.zalvilor.android.photoscreensaver.sources.fivehundredpx.FiveHundredPxProviderFactory;
import com.zalvilor.android.photoscreensaver.sources.flickr.FlickrProviderFactory;
import com.zalvilor.android.photoscreensaver.sources.google.drive.GoogleDriveProviderFactory;
import com.zalvilor.android.photoscreensaver.sources.google.photos.GooglePhotosProviderFactory;
import com.zalvilor.android.photoscreensaver.sources.guardian.GuardianProviderFactory;
import com.zalvilor.android.photoscreensaver.sources.nasa.NasaProviderFactory;
import com.zalvilor.android.photoscreensaver.sources.network.NetworkProviderFactory;
import com.zalvilor.android.photoscreensaver.sources.search.SearchProviderFactory;
import com.google.common.base.Preconditions;
import com.google.common.collect.Ordering;

import java.lang.reflect.ParameterizedType;
import java.util.function.Function;

public enum PhotoProviderType {
    /**
     * Arguments in order: source type, description resource, help key, provider factory,
     * supportsVideo, mustShowPhotographer, visibility, default sort mode. Reordering constants
     * changes ORDERING and every ordinal.
     */
    AERIAL(SourceType.AERIAL, R.string.source_aerial_description, "source_aerial", new AerialProviderFactory(), true, false, Visibility.BETA, Photo.PhotoSortMode.TIMESTAMP_DESC),
    AMAZON_DRIVE(SourceType.AMAZON_DRIVE, R.string.source_amazon_drive_description, "source_amazon_drive", new AmazonDriveProviderFactory(), true, false, Visibility.DISABLED, Photo.PhotoSortMode.TIMESTAMP_ASC),
    DROPBOX(SourceType.DROPBOX, R.string.source_dropbox_description, "source_dropbox", new DropboxProviderFactory(), false, false, Visibility.DEPRECATED, Photo.PhotoSortMode.TIMESTAMP_ASC),
    EXTERNAL(SourceType.EXTERNAL, R.string.source_external_description, "source_external", new ExternalProviderFactory(), true, false, Visibility.ENABLED, Photo.PhotoSortMode.TIMESTAMP_ASC),
    FACEBOOK(SourceType.FACEBOOK, R.string.source_facebook_description, "source_facebook", new FacebookProviderFactory(), true, false, Visibility.ENABLED, Photo.PhotoSortMode.TIMESTAMP_ASC),
    FANART(SourceType.FANART, R.string.source_fanart_description, "source_fanart", new FanartProviderFactory(), false, false, Visibility.ENABLED, Photo.PhotoSortMode.CUSTOM_DESC),
    FLICKR(SourceType.FLICKR, R.string.source_flickr_description, "source_flickr", new FlickrProviderFactory(), false, false, Visibility.ENABLED, Photo.PhotoSortMode.CUSTOM_ASC),
    GUARDIAN(SourceType.GUARDIAN, R.string.source_guardian_description_extended, "source_guardian", new GuardianProviderFactory(), false, true, Visibility.BETA, Photo.PhotoSortMode.TIMESTAMP_DESC),
    GOOGLE_PHOTOS(SourceType.GOOGLE_PHOTOS, R.string.source_googlephotos_description, "source_googlephotos", new GooglePhotosProviderFactory(), true, false, Visibility.ENABLED, Photo.PhotoSortMode.CUSTOM_ASC),
    GOOGLE_DRIVE(SourceType.GOOGLE_DRIVE, R.string.source_googledrive_description, "source_googledrive", new GoogleDriveProviderFactory(), true, false, Visibility.DEBUG, Photo.PhotoSortMode.TIMESTAMP_ASC),
    LOCAL(SourceType.LOCAL, R.string.source_local_description, "source_local", new LocalProviderFactory(), true, false, Visibility.ENABLED, Photo.PhotoSortMode.TIMESTAMP_ASC),
    MEDIA_STORE(SourceType.MEDIA_STORE, R.string.source_mediastore_description, "source_mediastore", new MediaStoreProviderFactory(), true, false, Visibility.ENABLED, Photo.PhotoSortMode.TIMESTAMP_ASC),
    NASA(SourceType.NASA, R.string.source_nasa_description, "source_nasa", new NasaProviderFactory(), false, false, Visibility.ENABLED, Photo.PhotoSortMode.TIMESTAMP_DESC),
    NETWORK(SourceType.NETWORK, R.string.source_network_description, "source_network", new NetworkProviderFactory(), false, false, Visibility.BETA, Photo.PhotoSortMode.TIMESTAMP_ASC),
    SEARCH(SourceType.SEARCH, R.string.source_search_description, "source_search", new SearchProviderFactory(), true, false, Visibility.DEBUG, Photo.PhotoSortMode.TIMESTAMP_DESC),
    FIVE_HUNDRED_PX(SourceType.FIVE_HUNDRED_PX, R.string.source_fivehundredpx_description_extended, "source_fivehundredpx", new FiveHundredPxProviderFactory(), false, true, Visibility.DISABLED, Photo.PhotoSortMode.TIMESTAMP_DESC),
    ;

    /**
     * Compares ordinals, so sorting follows declaration order, with AERIAL first and
     * FIVE_HUNDRED_PX last; this gives the same result as an enum's natural order.
     */
    public static final Ordering<PhotoProviderType> ORDERING = new Ordering<PhotoProviderType>() {
        @Override
        public int compare(PhotoProviderType o1, PhotoProviderType o2) {
            return Integer.compare(o1.ordinal(), o2.ordinal());
        }
    };
    private final SourceType source;
    private final int description;
    private final String help;
    /**
     * Held with its data type widened to Account.Data; getFactory hands it back typed as whatever
     * the caller asks for.
     */
    private final ProviderFactory<Account.Data> factory;
    /**
     * Built from the declared Visibility but evaluated with a Context on each call rather than
     * read as a stored constant.
     */
    private final Function<Context, Visibility> visibility;
    private final boolean supportsVideo;
    private final boolean mustShowPhotographer;
    private final Photo.PhotoSortMode defaultPhotoSortMode;
    /**
     * Lower-cased constant name plus a dot, for example "google_photos." for GOOGLE_PHOTOS; makeId
     * prepends it.
     */
    private final String prefix;

    PhotoProviderType(final SourceType source, final int description, final String help, final ProviderFactory<? extends Account.Data> factory, final boolean supportsVideo, final boolean mustShowPhotographer, final Visibility visibility, final Photo.PhotoSortMode defaultPhotoSortMode) {
        this.source = source;
        this.description = description;
        this.help = help;
        //noinspection unchecked
        this.factory = (ProviderFactory<Account.Data>) factory;
        this.visibility = new VisibilityFunction(visibility);
        this.supportsVideo = supportsVideo;
        this.mustShowPhotographer = mustShowPhotographer;
        this.defaultPhotoSortMode = defaultPhotoSortMode;
        this.prefix = name().toLowerCase() + ".";
    }

    /**
     * Reads the first type argument of the factory class's generic superclass; a factory declared
     * as extending ProviderFactory of some data class yields that class. The factory must directly
     * extend a parameterized type whose first argument is a concrete class, otherwise a cast
     * throws ClassCastException; checkNotNull guards only a null superclass type.
     */
    @NonNull
    public Class<? extends Account.Data> getAccountDataType() {
        //noinspection unchecked
        return (Class<Account.Data>) Preconditions.checkNotNull((ParameterizedType) factory.getClass().getGenericSuperclass()).getActualTypeArguments()[0];
    }

    public Photo.PhotoSortMode getDefaultPhotoSortMode() {
        return defaultPhotoSortMode;
    }

    @NonNull
    public String getDescription(@NonNull final Context context) {
        String result = context.getString(this.description);
        // Visibility is computed once and reused by all three checks. At most one wrapper applies,
        // since they test distinct values; any other visibility returns the plain description.
        final Visibility visibility = this.visibility.apply(context);
        if (visibility == Visibility.BETA) {
            result = context.getString(R.string.pref_description_beta, result);
        }
        if (visibility == Visibility.DEBUG) {
            result = context.getString(R.string.pref_description_debug, result);
        }
        if (visibility == Visibility.DEPRECATED) {
            result = context.getString(R.string.pref_description_deprecated, result);
        }
        return result;
    }

    /**
     * Unchecked double cast: the caller picks T, and a mismatch with the factory's real data type
     * shows up only later, where the typed data is used.
     */
    public <T extends Account.Data> ProviderFactory<T> getFactory() {
        //noinspection unchecked
        return (ProviderFactory<T>) (ProviderFactory<?>) factory;
    }

    public String getHelp() {
        return help;
    }

    @DrawableRes
    public int getIcon() {
        return source.getIcon();
    }

    public int getMaxDescriptionLines(@NonNull final SettingsHelper settings) {
        // GUARDIAN is always capped at two lines, whatever the user's DESCRIPTION_MAX_LINES
        // setting is.
        return (this == GUARDIAN) ? 2 : settings.get(Setting.DESCRIPTION_MAX_LINES);
    }

    @StringRes
    public int getName() {
        return source.getName();
    }

    @NonNull
    public String getName(@NonNull final Context context) {
        return source.getName(context);
    }

    public SourceType getSource() {
        return source;
    }

    @Nullable
    public String getSubTitle(@NonNull final Context context) {
        // Uses the same visibility tiers as getDescription but returns a standalone label; null
        // means the source gets no subtitle.
        final Visibility visibility = this.visibility.apply(context);
        if (visibility == Visibility.BETA) {
            return context.getString(R.string.pref_title_beta);
        }
        if (visibility == Visibility.DEBUG) {
            return context.getString(R.string.pref_title_debug);
        }
        if (visibility == Visibility.DEPRECATED) {
            return context.getString(R.string.pref_title_deprecated);
        }
        return null;
    }

    @NonNull
    public String getTitle(@NonNull final Context context) {
        return getName(context);
    }

    public boolean isMustShowPhotographer() {
        return mustShowPhotographer;
    }

    public boolean isSupportsVideo() {
        return supportsVideo;
    }

    /**
     * Sources signed in through an AuthenticationHelper: their account data names a real user.
     */
    public boolean isAuthenticated() {
        // Not set through the constructor, so a newly added constant reports false unless it is
        // added to this switch.
        switch (this) {
            case AMAZON_DRIVE:
            case DROPBOX:
            case FACEBOOK:
            case FLICKR:
            case GOOGLE_PHOTOS:
            case GOOGLE_DRIVE:
                return true;
            default:
                return false;
        }
    }

    public boolean isVisible(@NonNull final Context context) {
        // Delegates to the Visibility computed for this Context.
        return visibility.apply(context).isVisible();
    }

    public String makeId(@NonNull final Object id) {
        // Appends the id's string form to the prefix, for example makeId(42) on FLICKR gives
        // "flickr.42". Constant names contain no dot and all differ, so ids from different sources
        // can never be equal.
        return prefix + id;
    }
}
