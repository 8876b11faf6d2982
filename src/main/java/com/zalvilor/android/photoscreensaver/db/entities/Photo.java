/*
 * Holds a photo or video item: identity, provider and account, album, timestamp, descriptive text,
 * location, EXIF map, size, type, view statistics and the list of renderable Source variants.
 * Sources are added after construction through addSource, and getPhotoSource and getVideoSource
 * use SourceUtil to pick the variant that best fits a target size and scale type. markAsViewed
 * updates the view statistics in memory and then persists them through the Database. Equality and
 * hashing use only the id.
 */
package com.zalvilor.android.photoscreensaver.db.entities;

import android.util.Size;
import android.widget.ImageView;

import com.zalvilor.android.photoscreensaver.db.Database;
import com.zalvilor.android.photoscreensaver.sources.PhotoProviderType;
import com.zalvilor.android.photoscreensaver.sources.SourceType;
import com.zalvilor.android.photoscreensaver.util.DateUtil;
import com.zalvilor.android.photoscreensaver.util.SourceUtil;
import com.google.common.base.MoreObjects;
import com.google.common.base.Optional;
import com.google.common.collect.Collections2;
import com.google.common.collect.Lists;

import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.Map;
import java.util.Objects;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class Photo {

    /**
     * Delegates to the int overload using the size's width and height.
     */
    public static boolean isPortrait(final Size size) {
        return isPortrait(size.getWidth(), size.getHeight());
    }

    /**
     * Square images count as portrait. For example, 1080x1080 gives true, 1080x1920 gives true and
     * 1920x1080 gives false.
     */
    public static boolean isPortrait(final int width, final int height) {
        return width <= height;
    }

    public enum Type {
        PHOTO, ANIMATION, VIDEO, OTHER
    }

    /**
     * Each constant carries an ORDER BY fragment. Both custom modes break ties by ascending
     * timestamp, so with CUSTOM_DESC the higher sort values come first, and photos with equal sort
     * values still run oldest first.
     */
    public enum SortMode {
        TIMESTAMP_ASC("timestamp ASC"),
        TIMESTAMP_DESC("timestamp DESC"),
        CUSTOM_ASC("sort ASC, timestamp ASC"),
        CUSTOM_DESC("sort DESC, timestamp ASC");

        private final String sort;

        SortMode(final String sort) {
            this.sort = sort;
        }

        public String getSort() {
            return sort;
        }
    }

    public static final float DEFAULT_SORT_VALUE = 0.0f;
    public final static SortMode DEFAULT_SORT_MODE = SortMode.TIMESTAMP_ASC;

    private static final Logger LOG = LoggerFactory.getLogger(Photo.class);

    private final String id;
    private final PhotoProviderType provider;
    private final SourceType source;
    private final String accountId;
    private final String context;
    private final String albumId;
    private final Date timestamp;
    private final String filename;

    private String title;
    private final String description;
    private final String photographer;
    /**
     * Stored independently of size, as passed by the caller. It is not recomputed from size with
     * isPortrait.
     */
    private final boolean portrait;

    private final Double latitude;
    private final Double longitude;
    private final String location;

    private final Type type;
    private final Size size;

    private final float sortValue;
    private long viewCount;
    private Date lastViewTimestamp;
    private boolean visibleInScreensaver;

    private final Map<Integer, String> exif;

    /**
     * Backed by a LinkedList created empty in the constructor. It keeps insertion order, which
     * getPhotoSource follows when it tries dynamic sources.
     */
    private final Collection<Source> sources;

    /**
     * Starts a new item with viewCount 0, no last view time and visible in the screensaver. The
     * full constructor takes the same values in a different order, with filename, title and
     * photographer after sortValue, so arguments must be matched by name rather than position.
     */
    public Photo(final String id, final PhotoProviderType provider, final SourceType source, final String accountId, final String context, final String albumId, final Date timestamp, final String filename, final String title, final String description, final String photographer, final boolean portrait, final Double latitude, final Double longitude, final String location, final Type type, final Size size, final float sortValue, final Map<Integer, String> exif) {
        this(id, provider, source, accountId, context, albumId, timestamp, description, portrait, latitude, longitude, location, type, size, sortValue, filename, title, photographer, 0, null, true, exif);
    }

    public Photo(final String id, final PhotoProviderType provider, final SourceType source, final String accountId, final String context, final String albumId, final Date timestamp, final String description, final boolean portrait, final Double latitude, final Double longitude, final String location, final Type type, final Size size, final float sortValue, final String filename, final String title, final String photographer, final long viewCount, final Date lastViewTimestamp, final boolean visibleInScreensaver, final Map<Integer, String> exif) {
        this.id = id;
        // Same derivation as Album: a null provider is parsed from the id, and then a null source
        // falls back to that provider's default source.
        this.provider = provider == null ? PhotoProviderType.fromId(id) : provider;
        this.source = source == null ? this.provider.getSource() : source;
        this.accountId = accountId;
        this.context = context;
        this.albumId = albumId;
        this.timestamp = timestamp;
        this.filename = filename;
        this.title = title;
        this.description = description;
        this.photographer = photographer;
        this.portrait = portrait;
        this.latitude = latitude;
        this.longitude = longitude;
        this.location = location;
        this.type = type;
        this.size = size;
        this.sortValue = sortValue;
        this.viewCount = viewCount;
        this.lastViewTimestamp = lastViewTimestamp;
        this.visibleInScreensaver = visibleInScreensaver;
        this.sources = Lists.newLinkedList();
        this.exif = exif;
    }

    public String getId() {
        return id;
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

    public String getAlbumId() {
        return albumId;
    }

    public Date getTimestamp() {
        return timestamp;
    }

    public String getFilename() {
        return filename;
    }

    public void setTitle(final String title) {
        this.title = title;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public String getPhotographer() {
        return photographer;
    }

    public boolean isPortrait() {
        return portrait;
    }

    public Double getLatitude() {
        return latitude;
    }

    public Double getLongitude() {
        return longitude;
    }

    public String getLocation() {
        return location;
    }

    public Map<Integer, String> getExif() {
        return exif;
    }

    /**
     * Returns a read-only view rather than a copy, so sources added later through addSource appear
     * in a previously returned collection.
     */
    public Collection<Source> getSources() {
        return Collections.unmodifiableCollection(sources);
    }

    /**
     * Null sources are ignored, so the list never contains null.
     */
    public void addSource(final Source source) {
        if (source != null) {
            this.sources.add(source);
        }
    }

    /**
     * Filters the sources down to PHOTO entries as a live view. In insertion order, each one is
     * offered to SourceUtil.makeDynamicSource, and the first dynamic source produced for the
     * requested size and scale type is returned. Only if none can be made does it fall back to
     * SourceUtil.getSource choosing among the stored photo sources, with allowGreater passed
     * through.
     */
    public Optional<Source> getPhotoSource(final Size size, final ImageView.ScaleType scaleType, final boolean allowGreater) {
        final Collection<Source> photos = Collections2.filter(sources, Source.isType(Type.PHOTO));
        for (final Source source : photos) {
            final Optional<Source> dynamic = SourceUtil.makeDynamicSource(provider, source, size, scaleType);
            if (dynamic.isPresent()) {
                return dynamic;
            }
        }
        return SourceUtil.getSource(photos, size, scaleType, allowGreater);
    }

    /**
     * Unlike the photo path, there is no dynamic-source attempt. The choice among VIDEO sources is
     * left to SourceUtil.getSource.
     */
    public Optional<Source> getVideoSource(final Size size, final ImageView.ScaleType scaleType, final boolean allowGreater) {
        return SourceUtil.getSource(Collections2.filter(sources, Source.isType(Type.VIDEO)), size, scaleType, allowGreater);
    }

    public Type getType() {
        return type;
    }

    public Size getSize() {
        return size;
    }

    public float getSortValue() {
        return sortValue;
    }

    public long getViewCount() {
        return viewCount;
    }

    public void setViewCount(long viewCount) {
        this.viewCount = viewCount;
    }

    public Date getLastViewTimestamp() {
        return lastViewTimestamp;
    }

    public void setLastViewTimestamp(Date lastViewTimestamp) {
        this.lastViewTimestamp = lastViewTimestamp;
    }

    public boolean isVisibleInScreensaver() {
        return visibleInScreensaver;
    }

    public void setVisibleInScreensaver(final boolean visibleInScreensaver) {
        this.visibleInScreensaver = visibleInScreensaver;
    }

    /**
     * Compares only ids, using instanceof, so two loads of the same photo with different view
     * counts are equal.
     */
    @Override public boolean equals(final Object o) {
        if (this == o) return true;
        if (!(o instanceof Photo)) return false;
        final Photo photo = (Photo) o;
        return Objects.equals(id, photo.id);
    }

    @Override public int hashCode() {
        return Objects.hash(id);
    }

    @Override public String toString() {
        return MoreObjects.toStringHelper(this)
                .add("id", id)
                .add("provider", provider)
                .add("source", source)
                .add("accountId", accountId)
                .add("context", context)
                .add("albumId", albumId)
                .add("timestamp", timestamp)
                .add("description", description)
                .add("portrait", portrait)
                .add("latitude", latitude)
                .add("longitude", longitude)
                .add("location", location)
                .add("sources", sources)
                .add("type", type)
                .add("size", size)
                .add("sortValue", sortValue)
                .add("title", title)
                .add("viewCount", viewCount)
                .add("lastViewTimestamp", lastViewTimestamp)
                .add("visibleInScreensaver", visibleInScreensaver)
                .add("exif", exif)
                .toString();
    }

    /**
     * The in-memory count and timestamp are updated before the database write. For example, a
     * count of 3 becomes 4 and stays 4 even if the update throws. Any exception is logged at debug
     * level and not rethrown, so callers never see a failure.
     */
    public void markAsViewed(final Database database) {
        try {
            setViewCount(getViewCount() + 1);
            setLastViewTimestamp(DateUtil.currentTime());
            database.photos().updateViewCountAndLastViewTimestamp(this);
        } catch (final Exception e) {
            LOG.debug("Failed to update view count for photo: {}", this, e);
        }
    }
}
