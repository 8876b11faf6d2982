/*
 * Prefetches media for items about to be shown by grouping their sources by source type and
 * handing each group to that type's handler preCache. Lists are handled in one pass. Cursors are
 * wrapped in a CursorCacher that converts rows with a mapper covering photos, albums and month and
 * year groups, then feeds them back into the list path 50 at a time. Instances are created only
 * through cacher.
 */
package com.zalvilor.android.photoscreensaver.photos.cache;

import android.content.Context;
import android.database.Cursor;

import androidx.leanback.database.CursorMapper;

import com.zalvilor.android.photoscreensaver.db.Database;
import com.zalvilor.android.photoscreensaver.db.DatabaseUtil;
import com.zalvilor.android.photoscreensaver.db.dao.Source;
import com.zalvilor.android.photoscreensaver.db.dao.album.Album;
import com.zalvilor.android.photoscreensaver.db.dao.album.AlbumBaseDao;
import com.zalvilor.android.photoscreensaver.db.dao.group.AbstractGroup;
import com.zalvilor.android.photoscreensaver.db.dao.group.GroupBaseDao;
import com.zalvilor.android.photoscreensaver.db.dao.photo.Photo;
import com.zalvilor.android.photoscreensaver.db.dao.photo.PhotoBaseDao;
import com.zalvilor.android.photoscreensaver.photos.PhotoHandler;
import com.zalvilor.android.photoscreensaver.sources.SourceType;
import com.google.common.collect.ArrayListMultimap;
import com.google.common.collect.Multimap;

import java.util.Collection;
import java.util.List;
import java.util.Map;

public class SourceCacher {

    /**
     * Rows converted per cursor window; the next window is read once the cursor is within 25 rows
     * of the current window's end.
     */
    private static final int WINDOW_SIZE = 50;
    private static final CursorMapper MAPPER = DatabaseUtil.compositeMapper(
            PhotoBaseDao.toPhoto(),
            AlbumBaseDao.toAlbum(),
            GroupBaseDao.toMonthGroup(),
            GroupBaseDao.toYearGroup()
    );

    /**
     * Receives each converted window from CursorCacher; cache(List) is what SourceCacher supplies
     * here.
     */
    interface Callback<T> {
        void cache(List<T> items);
    }

    private final Context context;
    private final Database db;

    private SourceCacher(final Context context, final Database db) {
        this.context = context;
        this.db = db;
    }

    private void cache(final Multimap<SourceType, Source> sources) {
        for (Map.Entry<SourceType, Collection<Source>> entry : sources.asMap().entrySet()) {
            final SourceType sourceType = entry.getKey();
            // Sources with a null source type are skipped, as are types whose handler is null.
            if (null == sourceType) {
                continue;
            }
            final PhotoHandler itemHandler = sourceType.getItemHandler();
            if (null != itemHandler) {
                itemHandler.preCache(context, db, entry.getValue());
            }
        }
    }

    public static SourceCacher cacher(final Context context, final Database db) {
        return new SourceCacher(context, db);
    }

    /**
     * Null in, null out; otherwise prefetching happens only if callers move the returned cursor
     * instead of the original.
     */
    public Cursor cache(final Cursor original) {
        if (null == original) {
            return null;
        }

        return new CursorCacher<>(original, this::cache, MAPPER, WINDOW_SIZE);
    }

    /**
     * Photos add all their sources, albums only their thumbnail and groups all their sources;
     * other items add nothing. The same list is returned unchanged so the call can be used inline.
     */
    public <T> List<T> cache(final List<T> items) {
        final Multimap<SourceType, Source> sources = ArrayListMultimap.create();

        for (T t : items) {
            if (t instanceof Photo) {
                final Photo photo = (Photo) t;
                sources.putAll(photo.getSourceType(), photo.getSources());
            } else if (t instanceof Album) {
                final Album album = (Album) t;
                sources.put(album.getSourceType(), album.getThumbnail());
            } else if (t instanceof AbstractGroup) {
                final AbstractGroup group = (AbstractGroup) t;
                sources.putAll(group.getSourceType(), group.getSources());
            }
        }

        cache(sources);

        return items;
    }
}
