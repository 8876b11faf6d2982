/*
 * Static helpers for reading SQLite cursors and building SQL pieces. The read* methods turn a null
 * cursor or an SQL NULL column into null or a given default. readList, readSet and readSingle walk
 * a cursor through a TypedCursorMapper. Other helpers build '?' placeholder lists, colon-joined
 * ids and empty cursors, a mapper that tries several mappers in turn, and the JSON text for photo
 * sources that readSources reads back.
 */
package com.zalvilor.android.photoscreensaver.db;

import android.database.Cursor;
import android.database.MatrixCursor;

import androidx.leanback.database.CursorMapper;

import com.fasterxml.jackson.core.type.TypeReference;
import com.zalvilor.android.photoscreensaver.db.dao.Source;
import com.zalvilor.android.photoscreensaver.util.DateUtil;
import com.zalvilor.android.photoscreensaver.util.JsonUtil;
import com.google.api.client.util.Sets;
import com.google.common.base.Joiner;
import com.google.common.base.Strings;
import com.google.common.collect.Lists;

import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Optional;
import java.util.Set;
import java.util.function.Predicate;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DatabaseUtil {

    private static final Logger LOG = LoggerFactory.getLogger(DatabaseUtil.class);

    public static final int MAX_PARAMS = 500;
    /**
     * The anonymous subclass keeps the generic Collection<Source> type for JSON reading in
     * readSources.
     */
    private static final TypeReference<Collection<Source>> TYPE_SOURCES = new TypeReference<Collection<Source>>(){};

    private static final Joiner ID_JOINER = Joiner.on(':');

    public static <T> boolean anyMatch(final Cursor cursor, final CursorMapper mapper, final Predicate<T> predicate) {
        // The scan starts at the row after the current position. The finally block restores that
        // position even on an exception, so the caller's cursor is left where it was.
        final int currentPosition = cursor.getPosition();
        try {
            while (cursor.moveToNext()) {
                // The unchecked cast is only checked when the predicate uses the value, which then
                // throws ClassCastException if T is wrong.
                if (predicate.test((T)mapper.convert(cursor))) {
                    return true;
                }
            }
            return false;
        } finally {
            cursor.moveToPosition(currentPosition);
        }
    }


    public static String composeId(final String... components) {
        // composeId("a", "b") gives "a:b". Guava's Joiner throws NullPointerException on a null
        // component.
        return ID_JOINER.join(components);
    }

    public static CursorMapper compositeMapper(final TypedCursorMapper<?>... mappers) {
        return new CursorMapper() {
            @Override
            protected Object bind(final Cursor cursor) {
                return null;
            }

            @Override
            protected void bindColumns(final Cursor cursor) {

            }

            @Override
            public Object convert(final Cursor cursor) {
                // Mappers are tried in the given order. The first one whose bindColumns and bind
                // finish without IllegalArgumentException supplies the row, and other exceptions
                // propagate.
                for (final TypedCursorMapper<?> m : mappers) {
                    try {
                        // bindColumns is called on every row here, not once per cursor.
                        m.bindColumns(cursor);
                        return m.bind(cursor);
                    } catch (final IllegalArgumentException e) {
                        // Ignore and try the next one
                    }
                }
                // Reached when no mapper fits or no mappers were given.
                return null;
            }
        };
    }

    public static Cursor emptyCursor() {
        // The cursor has no columns and no rows, so moveToNext returns false at once.
        return new MatrixCursor(new String[0], 0);
    }

    public static Cursor emptyIfNull(final Cursor cursor) {
        return cursor == null ? emptyCursor() : cursor;
    }

    public static String encodeSources(final Iterable<Source> sources) {
        final JSONArray array = new JSONArray();
        for (final Source source : sources) {
            // A source that fails to encode is logged and left out, and the rest are still
            // written.
            try {
                array.put(new JSONObject()
                        .put("width", source.getSize().getWidth())
                        .put("height", source.getSize().getHeight())
                        .put("type", source.getType().name())
                        .put("uri", source.getUri().toString())
                );
            } catch (final JSONException e) {
                LOG.warn("Failed to encode source", e);
            }
        }
        return array.toString();
    }

    public static String makePlaceholders(final int len) {
        // makePlaceholders(3) gives "?, ?, ?", and 0 gives an empty string.
        return com.google.common.base.Joiner.on(", ").join(Collections.nCopies(len, "?"));
    }

    public static Boolean readBoolean(final Cursor cursor, final int column) {
        // Any stored value other than 1 reads as false.
        return cursor == null || cursor.isNull(column) ? null : cursor.getShort(column) == 1;
    }

    public static Date readDate(final Cursor cursor, final int column) {
        return DateUtil.toDate(cursor == null || cursor.isNull(column) ? null : cursor.getLong(column));
    }

    public static Double readDouble(final Cursor cursor, final int column) {
        return  cursor == null || cursor.isNull(column) ? null : cursor.getDouble(column);
    }

    public static <U extends Enum<U>> U readEnum(final Cursor cursor, final int column, final Class<U> clazz, final U def) {
        final String raw = cursor == null || cursor.isNull(column) ? null : cursor.getString(column);
        // A null cursor, an SQL NULL or empty text all give def.
        if (Strings.isNullOrEmpty(raw)) {
            return def;
        }
        try {
            return Enum.valueOf(clazz, raw);
        } catch (final IllegalArgumentException e) {
            LOG.warn("Failed to find {} with value '{}': {}", clazz, raw, e.getMessage());
            return def;
        }
    }

    public static <T> T readJson(final Cursor cursor, final int column, final TypeReference<T> type) {
        return  cursor == null || cursor.isNull(column) ? null : JsonUtil.read(cursor.getString(column), type);
    }

    public static <T> T readJson(final Cursor cursor, final int column, final Class<T> clazz) {
        return  cursor == null || cursor.isNull(column) ? null : JsonUtil.read(cursor.getString(column), clazz);
    }

    public static <U> List<U> readList(final Cursor cursor, final TypedCursorMapper<U> mapper) {
        final List<U> list = Lists.newArrayList();
        // A null cursor gives an empty list. Reading starts after the current position, so a fresh
        // cursor at -1 reads every row and is left past the last one.
        while (cursor != null && cursor.moveToNext()) {
            list.add(mapper.convert(cursor));
        }
        return Collections.unmodifiableList(list);
    }

    public static <U> Set<U> readSet(final Cursor cursor, final TypedCursorMapper<U> mapper) {
        // Duplicates collapse by the equals and hashCode of the mapped values.
        final Set<U> list = Sets.newHashSet();
        while (cursor != null && cursor.moveToNext()) {
            list.add(mapper.convert(cursor));
        }
        return Collections.unmodifiableSet(list);
    }

    public static <U> Optional<U> readSingle(final Cursor cursor, final TypedCursorMapper<U> mapper) {
        // Moves to the first row whatever the current position. A null mapped value also gives an
        // empty Optional.
        return cursor != null && cursor.moveToFirst() ? (Optional)Optional.ofNullable(mapper.convert(cursor)) : (Optional)Optional.empty();
    }

    public static Collection<Source> readSources(final Cursor cursor, final int column) {
        final Collection<Source> sources = readJson(cursor, column, TYPE_SOURCES);
        // Never returns null, because an SQL NULL column gives an empty list.
        return sources == null ? Collections.emptyList() : sources;
    }

    public static TypedCursorMapper<Integer> toInteger() {
        return new TypedCursorMapper<Integer>() {
            @Override
            protected Integer bind(final Cursor cursor) {
                // Reads only column 0, for queries that return a single value.
                return cursor == null || cursor.isNull(0) ? null : cursor.getInt(0);
            }
        };
    }

    public static TypedCursorMapper<String> toStringValue() {
        return new TypedCursorMapper<String>() {
            @Override
            protected String bind(final Cursor cursor) {
                return cursor == null || cursor.isNull(0) ? null : cursor.getString(0);
            }
        };
    }
}
