/*
 * Holds one photo or video record: provider and album identity, capture metadata, size, sort
 * value, view statistics, a list of renditions (Source) and EXIF values. Most fields are fixed at
 * construction, while title, view count, last-view time and screensaver visibility can change;
 * markAsViewed updates the view count and last-view time in memory and then writes them through
 * the Database. Sources are not constructor arguments: the list starts empty and is filled with
 * addSource, after which getPhotoSource and getVideoSource pick one of the matching kind for a
 * requested display size. Identity is the id alone. The nested PhotoSortMode supplies SQL ORDER BY
 * fragments for photo queries and travels through Parcels by enum name.
 */
package com.zalvilor.android.photoscreensaver.db.dao.photo;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.Size;
import android.widget.ImageView;

import com.zalvilor.android.photoscreensaver.R;
import com.zalvilor.android.photoscreensaver.db.Database;
import com.zalvilor.android.photoscreensaver.db.dao.SortMode;
import com.zalvilor.android.photoscreensaver.db.dao.Source;
import com.zalvilor.android.photoscreensaver.sources.PhotoProviderType;
import com.zalvilor.android.photoscreensaver.sources.SourceType;
import com.zalvilor.android.photoscreensaver.util.DateUtil;
import com.zalvilor.android.photoscreensaver.util.SourceUtil;
import com.google.common.base.MoreObjects;
import com.google.common.collect.Lists;

import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.stream.Collectors;

import lombok.Getter;
import lombok.Setter;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Getter
public class Photo {

    private static final Logger LOG = LoggerFactory.getLogger(Photo.class);

    private final String id;
    private final PhotoProviderType provider;
    private final SourceType sourceType;
    private final String sourceId;
    private final String accountId;
    private final String context;
    private final String albumId;
    private final Date timestamp;
    private final String description;
    /**
     * Set by the caller and not derived from size here; isPortrait gives the size-based rule
     * separately.
     */
    private final boolean portrait;
    private final Double latitude;
    private final Double longitude;
    private final String location;
    private final Type type;
    private final Size size;
    /**
     * Value of the photo's sort column, which the CUSTOM sort modes order by before falling back
     * to timestamp.
     */
    private final float sortValue;
    private final String filename;
    @Setter
    private String title;
    private final String photographer;
    @Setter
    private long viewCount;
    @Setter
    private Date lastViewTimestamp;
    @Setter
    private boolean visibleInScreensaver;
    /**
     * Renditions of this photo, filled only through addSource and never by a constructor.
     */
    private final Collection<Source> sources;
    /**
     * EXIF values keyed by integer tag, kept as passed; the PhotoBaseDao mapper supplies an empty
     * map rather than null when the column yields nothing.
     */
    private final Map<Integer, String> exif;

    public final static Size LOW_RESOLUTION_LIMIT = new Size(1920, 1080);

    public static final float DEFAULT_SORT_VALUE = 0.0f;

    /**
     * Constructor for new records: filename, title and photographer come right after timestamp
     * here, unlike the full constructor where they follow sortValue. A record built this way
     * starts with zero views, no last-view time and visible in the screensaver.
     */
    public Photo(final String id, final PhotoProviderType provider, final SourceType sourceType, final String sourceId, final String accountId, final String context, final String albumId, final Date timestamp, final String filename, final String title, final String description, final String photographer, final boolean portrait, final Double latitude, final Double longitude, final String location, final Type type, final Size size, final float sortValue, final Map<Integer, String> exif) {
        this(
                id,
                provider,
                sourceType,
                sourceId,
                accountId,
                context,
                albumId,
                timestamp,
                description,
                portrait,
                latitude,
                longitude,
                location,
                type,
                size,
                sortValue,
                filename,
                title,
                photographer,
                0, null,
                true,
                exif
        );
    }

    /**
     * Full constructor used when rebuilding a stored row, so saved view statistics and visibility
     * are kept; its parameter order differs from the short form, so positional arguments must be
     * checked against this list.
     */
    public Photo(
            final String id,
            final PhotoProviderType provider,
            final SourceType sourceType,
            final String sourceId,
            final String accountId,
            final String context,
            final String albumId,
            final Date timestamp,
            final String description,
            final boolean portrait,
            final Double latitude,
            final Double longitude,
            final String location,
            final Type type,
            final Size size,
            final float sortValue,
            final String filename,
            final String title,
            final String photographer,
            final long viewCount,
            final Date lastViewTimestamp,
            final boolean visibleInScreensaver,
            final Map<Integer, String> exif) {

        this.id = id;
        this.provider = provider;
        this.sourceType = sourceType;
        this.sourceId = sourceId;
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

        // Created here for each instance, so every later addition goes through addSource.
        this.sources = Lists.newLinkedList();
        this.exif = exif;
    }

    /**
     * Uses <=, so a square image counts as portrait: 1080 by 1080 gives true, 1920 by 1080 gives
     * false. A null size throws NullPointerException.
     */
    public static boolean isPortrait(Size size) {
        return size.getWidth() <= size.getHeight();
    }

    public void addSource(final Source source) {
        // Null sources are dropped silently, so the list never holds null.
        if (null != source) {
            this.sources.add(source);
        }
    }

    public Collection<Source> getSources() {
        return Collections.unmodifiableCollection(sources);
    }

    /**
     * Increments the counter and stamps the current time on this object first, then persists both
     * through the photo DAO.
     */
    public void markAsViewed(final Database db) {
        try {
            setViewCount(getViewCount() + 1);
            setLastViewTimestamp(DateUtil.currentTime());

            db.photos().updateViewCountAndLastViewTimestamp(this);
        } catch (final Exception e) {
            // Every exception, including one from a null db, is logged and swallowed; the
            // in-memory count and timestamp keep their new values even when the write did not
            // happen.
            LOG.error("Failed to update view count for photo: {}", this, e);
        }
    }

    /**
     * Keeps only sources of kind PHOTO and leaves the choice among them, including the case of no
     * candidates, to SourceUtil with the requested size, scale type and upscaling flag.
     */
    public Optional<Source> getPhotoSource(final Size requestedSize, final ImageView.ScaleType scaleType, final boolean allowUpscaling) {
        return SourceUtil.getSource(
                sources.stream().filter(s -> s.getType() == Type.PHOTO).collect(Collectors.toList()),
                requestedSize,
                scaleType,
                allowUpscaling
        );
    }

    /**
     * Same as getPhotoSource but over VIDEO sources; sources of kind ANIMATION or OTHER are
     * offered by neither method.
     */
    public Optional<Source> getVideoSource(final Size requestedSize, final ImageView.ScaleType scaleType, final boolean allowUpscaling) {
        return SourceUtil.getSource(
                sources.stream().filter(s -> s.getType() == Type.VIDEO).collect(Collectors.toList()),
                requestedSize,
                scaleType,
                allowUpscaling
        );
    }

    /**
     * Equality and hashCode use only id, so two instances for the same row are equal even when
     * their view counts, titles or sources differ; two instances with null ids are also equal.
     */
    @Override
    public boolean equals(final Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof Photo)) {
            return false;
        }
        final Photo photo = (Photo) o;
        return Objects.equals(id, photo.id);
    }

    @Override
    public int hashCode() {
        return Objects.hash(id);
    }

    /**
     * Lists most fields for logging; filename and photographer are not included.
     */
    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this)
                .add("id", id)
                .add("provider", provider)
                .add("sourceType", sourceType)
                .add("sourceId", sourceId)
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

    public enum Type {
        // categorises the different types of photos
        PHOTO, ANIMATION, VIDEO, OTHER
    }

    /**
     * Sort orders for photo queries; each constant carries an ORDER BY fragment, a string resource
     * id for its label, and whether it reads the custom sort column.
     */
    public enum PhotoSortMode implements SortMode {

        /**
         * Fragments refer to the table alias p, so they only fit queries that alias the photo
         * table as p, as PhotoReadDao does.
         */
        TIMESTAMP_ASC("p.timestamp ASC", R.string.sidebar_sort_time_asc, false),
        TIMESTAMP_DESC("p.timestamp DESC", R.string.sidebar_sort_time_desc, false),
        /**
         * Custom modes order by the sort column and break ties by timestamp in the same direction.
         */
        CUSTOM_ASC("p.sort ASC, p.timestamp ASC", R.string.sidebar_sort_custom_asc, true),
        CUSTOM_DESC("p.sort DESC, p.timestamp DESC", R.string.sidebar_sort_custom_desc, true);

        /**
         * A Parcel carries only the constant's name; createFromParcel maps it back with valueOf,
         * which throws IllegalArgumentException for a name the enum no longer has, so renaming a
         * constant breaks restoring parcelled values.
         */
        public static final Parcelable.Creator<PhotoSortMode> CREATOR = new Parcelable.Creator<PhotoSortMode>() {
            @Override
            public PhotoSortMode createFromParcel(final Parcel in) {
                return PhotoSortMode.valueOf(in.readString());
            }

            @Override
            public PhotoSortMode[] newArray(final int size) {
                return new PhotoSortMode[size];
            }
        };

        private final String sort;
        private final int titleResId;
        private final boolean usesCustomSortField;

        PhotoSortMode(final String sort, final int titleResId, final boolean usesCustomSortField) {
            this.sort = sort;
            this.titleResId = titleResId;
            this.usesCustomSortField = usesCustomSortField;
        }

        @Override
        public String getSort() {
            return sort;
        }

        @Override
        public int getTitle() {
            return titleResId;
        }

        public boolean isUsesCustomSortField() {
            return usesCustomSortField;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(final Parcel dest, final int flags) {
            // Must stay in step with CREATOR, which reads this same name string back.
            dest.writeString(name());
        }
    }
}
