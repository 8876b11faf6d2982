/*
 * Holds an album record from a photo provider: identity and parent, owning account, title, photo
 * and sub-album counts, dates, thumbnail, ordering settings and visibility flags. When no provider
 * or source is given, the constructor derives them from the id. The two sort-mode enums carry SQL
 * ORDER BY fragments. Equality and hashing depend only on the id, so albums can be deduplicated in
 * sets regardless of their changing counts or flags.
 */
package com.zalvilor.android.photoscreensaver.db.entities;

import com.zalvilor.android.photoscreensaver.sources.PhotoProviderType;
import com.zalvilor.android.photoscreensaver.sources.SourceType;
import com.google.common.base.MoreObjects;

import java.util.Date;
import java.util.Objects;

public class Album {

    public static final float DEFAULT_SORT_VALUE = 0.0f;
    public final static SortMode DEFAULT_SORT_MODE = SortMode.PUBLISHED_DESC;

    /**
     * Each constant carries an ORDER BY fragment. Both sort by sort_value descending first, so an
     * album with a higher sort value precedes all others, and the title or publish date only
     * decides among equal sort values.
     */
    public enum SortMode {
        TITLE_ASC("sort_value DESC, title ASC"),
        PUBLISHED_DESC("sort_value DESC, published DESC");

        private final String sort;

        SortMode(final String sort) {
            this.sort = sort;
        }

        public String getSort() {
            return sort;
        }
    }

    private final String id;
    private final String parentId;
    private final PhotoProviderType provider;
    private final SourceType source;
    private final String accountId;
    private final String context;
    private final String title;
    private final Date updated;
    /**
     * Typed as Photo.SortMode, so getSort on it yields a timestamp or custom sort fragment, not
     * one of the Album.SortMode fragments above.
     */
    private final Photo.SortMode sortMode;
    private final float sortValue;
    private final int version;

    /**
     * Counts, published date and thumbnail are mutable so they can be updated after construction,
     * while id, provider and the sort settings stay fixed.
     */
    private int numPhotos;
    private int numAlbums;
    private Date published;
    private Source thumbnail;

    private boolean visibleInGallery;
    private boolean visibleInScreensaver;

    private boolean recommendable;

    public Album(final String id, final String parentId, final PhotoProviderType provider, final SourceType source, final String accountId, final String context, final String title, final int numPhotos, final int numAlbums, final Date published, final Date updated, final Source thumbnail, final Photo.SortMode sortMode, final float sortValue, final boolean visibleInGallery, final boolean visibleInScreensaver, final int version, final boolean recommendable) {
        this.id = id;
        this.parentId = parentId;
        // The provider must be resolved first because the next line reads this.provider when no
        // source is given. If both are null, the source falls back to the default source of the
        // provider parsed from the id.
        this.provider = provider == null ? PhotoProviderType.fromId(id) : provider;
        this.source = source == null ? this.provider.getSource() : source;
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
    }

    public String getId() {
        return id;
    }

    public String getParentId() {
        return parentId;
    }

    public PhotoProviderType getProvider() {
        return provider;
    }

    public SourceType getSource() {
        return source;
    }

    public String getAccountId() {
        return accountId;
    }

    public String getContext() {
        return context;
    }

    public String getTitle() {
        return title;
    }

    public int getNumPhotos() {
        return numPhotos;
    }

    public int getNumAlbums() {
        return numAlbums;
    }

    public void setNumPhotos(final int numPhotos) {
        this.numPhotos = numPhotos;
    }

    public void setNumAlbums(final int numAlbums) {
        this.numAlbums = numAlbums;
    }

    public void setPublished(final Date published) {
        this.published = published;
    }

    public Date getPublished() {
        return published;
    }

    public Date getUpdated() {
        return updated;
    }

    public void setVisibleInGallery(final boolean visibleInGallery) {
        this.visibleInGallery = visibleInGallery;
    }

    public void setVisibleInScreensaver(final boolean visibleInScreensaver) {
        this.visibleInScreensaver = visibleInScreensaver;
    }

    public boolean isVisibleInGallery() {
        return visibleInGallery;
    }

    public boolean isVisibleInScreensaver() {
        return visibleInScreensaver;
    }

    public void setThumbnail(final Source thumbnail) {
        this.thumbnail = thumbnail;
    }

    public Source getThumbnail() {
        return thumbnail;
    }

    public int getVersion() {
        return version;
    }

    public Photo.SortMode getSortMode() {
        return sortMode;
    }

    public float getSortValue() {
        return sortValue;
    }

    public void setRecommendable(boolean recommendable) {
        this.recommendable = recommendable;
    }

    public boolean isRecommendable() {
        return recommendable;
    }

    /**
     * Compares only ids, using instanceof, so any Album subclass with the same id compares equal.
     */
    @Override public boolean equals(final Object o) {
        if (this == o) return true;
        if (!(o instanceof Album)) return false;
        final Album album = (Album) o;
        return Objects.equals(id, album.id);
    }

    @Override public int hashCode() {
        return Objects.hash(id);
    }

    @Override public String toString() {
        // Calls sortMode.getSort() when sortMode is set, and shows null otherwise.
        return MoreObjects.toStringHelper(this)
                .add("id", id)
                .add("parentId", parentId)
                .add("provider", provider)
                .add("source", source)
                .add("accountId", accountId)
                .add("context", context)
                .add("title", title)
                .add("numPhotos", numPhotos)
                .add("numAlbums", numAlbums)
                .add("published", published)
                .add("updated", updated)
                .add("sortMode", sortMode == null ? null : sortMode.getSort())
                .add("sortValue", sortValue)
                .add("visibleInGallery", visibleInGallery)
                .add("visibleInScreensaver", visibleInScreensaver)
                .add("version", version)
                .add("recommendable", recommendable)
                .toString();
    }
}
