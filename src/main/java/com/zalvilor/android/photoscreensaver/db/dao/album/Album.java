/*
 * Models one photo album in memory: identity and origin fields fixed at construction, plus
 * counters, publish date, thumbnail and visibility flags that can be updated afterwards. Equality
 * and hashing use only the id, so two instances with the same id compare equal whatever their
 * other fields, and changing the settable fields never moves an Album within a hash set. The
 * nested AlbumSortMode supplies ORDER BY fragments for album queries and travels between
 * components as a Parcelable carrying only the constant's name.
 */
package com.zalvilor.android.photoscreensaver.db.dao.album;

import android.os.Parcel;
import android.os.Parcelable;

import com.zalvilor.android.photoscreensaver.R;
import com.zalvilor.android.photoscreensaver.db.dao.SortMode;
import com.zalvilor.android.photoscreensaver.db.dao.Source;
import com.zalvilor.android.photoscreensaver.db.dao.photo.Photo;
import com.zalvilor.android.photoscreensaver.sources.PhotoProviderType;
import com.zalvilor.android.photoscreensaver.sources.SourceType;
import com.google.common.base.MoreObjects;

import java.util.Date;
import java.util.Objects;

public class Album {

    /**
     * Baseline sortValue. The date orderings in AlbumSortMode compare sort_value first, so albums
     * sharing this value are ordered by their publish date.
     */
    public static final float DEFAULT_SORT_VALUE = 0.0f;

    private final String id;
    private final String parentId;
    private final PhotoProviderType provider;
    private final SourceType sourceType;
    private final String sourceId;
    private final String accountId;
    private final String context;
    private final String title;
    private final Date updated;
    private final Photo.PhotoSortMode sortMode;
    private final float sortValue;
    private final int version;
    /**
     * Set only through the longer constructor; the shorter one passes false.
     */
    private final boolean force;
    /**
     * The fields from here down are non-final and have setters, so they may change after
     * construction without affecting equals or hashCode.
     */
    private int numPhotos;
    private int numAlbums;
    private Date published;
    private Source thumbnail;
    private boolean visibleInGallery;
    private boolean visibleInScreensaver;
    private boolean recommendable;

    /**
     * Argument order matters: many neighbouring parameters share a type (the leading strings, the
     * two Dates, the trailing booleans), so a swap still compiles.
     */
    public Album(final String id, final String parentId, final PhotoProviderType provider, final SourceType sourceType, final String sourceId,
                 final String accountId, final String context, final String title, final int numPhotos, final int numAlbums,
                 final Date published, final Date updated, final Source thumbnail, final Photo.PhotoSortMode sortMode, final float sortValue,
                 final boolean visibleInGallery, final boolean visibleInScreensaver, final int version, final boolean recommendable) {
        this(id, parentId, provider, sourceType, sourceId, accountId, context, title, numPhotos, numAlbums, published, updated, thumbnail,
                sortMode, sortValue, visibleInGallery, visibleInScreensaver, version, recommendable, false);
    }

    /**
     * All values are stored as given with no copying or checks, so the Date and Source references
     * are shared with the caller.
     */
    public Album(final String id, final String parentId, final PhotoProviderType provider, final SourceType sourceType, final String sourceId,
                 final String accountId, final String context, final String title, final int numPhotos, final int numAlbums,
                 final Date published, final Date updated, final Source thumbnail, final Photo.PhotoSortMode sortMode, final float sortValue,
                 final boolean visibleInGallery, final boolean visibleInScreensaver, final int version, final boolean recommendable,
                 final boolean force) {
        this.id = id;
        this.parentId = parentId;
        this.provider = provider;
        this.sourceType = sourceType;
        this.sourceId = sourceId;
        this.accountId = accountId;
        this.context = context;
        this.title = title;
        this.numPhotos = numPhotos;
        this.numAlbums = numAlbums;
        this.published = published;
        this.updated = updated;
        this.sortMode = sortMode;
        this.sortValue = sortValue;
        this.thumbnail = thumbnail;
        this.visibleInGallery = visibleInGallery;
        this.visibleInScreensaver = visibleInScreensaver;
        this.version = version;
        this.recommendable = recommendable;
        this.force = force;
    }

    /**
     * Only id is compared; an album rebuilt from a fresh row with changed counts still equals the
     * old instance.
     */
    @Override
    public boolean equals(final Object o) {
        if (this == o) { return true; }
        if (!(o instanceof Album)) { return false; }
        final Album album = (Album) o;
        return Objects.equals(id, album.id);
    }

    public String getAccountId() {
        return accountId;
    }

    public String getContext() {
        return context;
    }

    public String getId() {
        return id;
    }

    public int getNumAlbums() {
        return numAlbums;
    }

    public int getNumPhotos() {
        return numPhotos;
    }

    public String getParentId() {
        return parentId;
    }

    public PhotoProviderType getProvider() {
        return provider;
    }

    public Date getPublished() {
        return published;
    }

    public Photo.PhotoSortMode getSortMode() {
        return sortMode;
    }

    public float getSortValue() {
        return sortValue;
    }

    public String getSourceId() {
        return sourceId;
    }

    public SourceType getSourceType() {
        return sourceType;
    }

    public Source getThumbnail() {
        return thumbnail;
    }

    public String getTitle() {
        return title;
    }

    public Date getUpdated() {
        return updated;
    }

    public int getVersion() {
        return version;
    }

    @Override
    public int hashCode() {
        // Hashes id alone to stay consistent with equals.
        return Objects.hash(id);
    }

    public boolean isForce() {
        return force;
    }

    public boolean isRecommendable() {
        return recommendable;
    }

    public boolean isVisibleInGallery() {
        return visibleInGallery;
    }

    public boolean isVisibleInScreensaver() {
        return visibleInScreensaver;
    }

    /**
     * Setters exist only for the mutable fields; identity, origin, sort settings and version have
     * none.
     */
    public void setNumAlbums(final int numAlbums) {
        this.numAlbums = numAlbums;
    }

    public void setNumPhotos(final int numPhotos) {
        this.numPhotos = numPhotos;
    }

    public void setPublished(final Date published) {
        this.published = published;
    }

    public void setRecommendable(final boolean recommendable) {
        this.recommendable = recommendable;
    }

    public void setThumbnail(final Source thumbnail) {
        this.thumbnail = thumbnail;
    }

    public void setVisibleInGallery(final boolean visibleInGallery) {
        this.visibleInGallery = visibleInGallery;
    }

    public void setVisibleInScreensaver(final boolean visibleInScreensaver) {
        this.visibleInScreensaver = visibleInScreensaver;
    }

    @Override
    public String toString() {
        // Writes sortMode as its getSort() text rather than the constant's name.
        return MoreObjects.toStringHelper(this)
                .add("id", id)
                .add("parentId", parentId)
                .add("provider", provider)
                .add("sourceType", sourceType)
                .add("sourceId", sourceId)
                .add("accountId", accountId)
                .add("context", context)
                .add("title", title)
                .add("numPhotos", numPhotos)
                .add("numAlbums", numAlbums)
                .add("thumbnail", thumbnail)
                .add("published", published)
                .add("updated", updated)
                .add("sortMode", sortMode.getSort())
                .add("sortValue", sortValue)
                .add("visibleInGallery", visibleInGallery)
                .add("visibleInScreensaver", visibleInScreensaver)
                .add("version", version)
                .add("recommendable", recommendable)
                .toString();
    }

    /**
     * Album orderings as raw ORDER BY text that names the album table by the alias a, so a query
     * using them must alias that table as a. Each constant also carries a string resource id for
     * its display label.
     */
    public enum AlbumSortMode implements SortMode {
        /**
         * COLLATE NOCASE orders titles ignoring ASCII case, so "apple" sorts before "Banana".
         */
        TITLE_ASC("a.title COLLATE NOCASE ASC", R.string.sidebar_sort_title_asc),
        TITLE_DESC("a.title COLLATE NOCASE DESC", R.string.sidebar_sort_title_desc),
        /**
         * sort_value is the primary key of this ordering and published only breaks ties.
         */
        PUBLISHED_ASC("a.sort_value ASC, a.published ASC", R.string.sidebar_sort_date_asc),
        PUBLISHED_DESC("a.sort_value DESC, a.published DESC", R.string.sidebar_sort_date_desc);

        /**
         * Rebuilds a constant from the name written by writeToParcel; valueOf throws
         * IllegalArgumentException if the name matches no constant.
         */
        public static final Parcelable.Creator<AlbumSortMode> CREATOR = new Parcelable.Creator<AlbumSortMode>() {
            @Override
            public AlbumSortMode createFromParcel(final Parcel in) {
                return valueOf(in.readString());
            }

            @Override
            public AlbumSortMode[] newArray(final int size) {
                return new AlbumSortMode[size];
            }
        };
        private final String sort;
        /**
         * Android string resource id for the label shown to the user, returned by getTitle.
         */
        private final int title;

        AlbumSortMode(final String sort, final int title) {
            this.sort = sort;
            this.title = title;
        }

        @Override
        public int describeContents() {
            // No file descriptors are written, so no content flags apply.
            return 0;
        }

        @Override
        public String getSort() {
            return sort;
        }

        @Override
        public int getTitle() {
            return title;
        }

        @Override
        public void writeToParcel(final Parcel dest, final int flags) {
            // Only the name is written, matching what CREATOR reads back.
            dest.writeString(name());
        }
    }
}
