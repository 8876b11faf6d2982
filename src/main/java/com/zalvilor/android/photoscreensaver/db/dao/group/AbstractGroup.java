/*
 * Holds the fields shared by the group subclasses: group type, item count, source type, id and
 * image sources. It also picks a photo source fitted to the screen. Instances never change after
 * construction, and each subclass adds its own grouping key.
 */
package com.zalvilor.android.photoscreensaver.db.dao.group;

import android.util.Size;
import android.widget.ImageView;

import com.zalvilor.android.photoscreensaver.db.dao.Source;
import com.zalvilor.android.photoscreensaver.db.dao.photo.Photo;
import com.zalvilor.android.photoscreensaver.sources.SourceType;
import com.zalvilor.android.photoscreensaver.util.SourceUtil;

import java.util.Collection;
import java.util.Optional;
import java.util.stream.Collectors;

public abstract class AbstractGroup {

    private final GroupType type;
    private final int count;
    private final SourceType sourceType;
    private final String id;
    private final Collection<Source> sources;

    /**
     * Package-private, so only subclasses in this package can build groups; the sources collection
     * is kept as the same reference, without a copy.
     */
    AbstractGroup(final GroupType type, final int count, final SourceType sourceType, final String id, final Collection<Source> sources) {
        this.type = type;
        this.count = count;
        this.sourceType = sourceType;
        this.id = id;
        this.sources = sources;
    }

    public int getCount() {
        return count;
    }

    public String getId() {
        return id;
    }

    /**
     * Keeps only sources whose type is Photo.Type.PHOTO, then lets SourceUtil.getSource choose
     * among them for the given screen size, scale type and strict flag.
     */
    public Optional<Source> getPhotoSource(final Size screenSize, final ImageView.ScaleType scaleType, final boolean strict) {
        return SourceUtil.getSource(sources.stream()
                        .filter(s -> s.getType() == Photo.Type.PHOTO)
                        .collect(Collectors.toList()),
                screenSize, scaleType, strict);
    }

    public SourceType getSourceType() {
        return sourceType;
    }

    public Collection<Source> getSources() {
        return sources;
    }

    public GroupType getType() {
        return type;
    }
}
