/*
 * Turns query cursors into LetterGroup, MonthGroup and YearGroup objects by reading columns named
 * by the shared alias constants, so each group query must select its columns under these aliases.
 * Each factory returns a fresh TypedCursorMapper: its bindColumns looks up the column indexes
 * once, and its bind then builds one group per row from those indexes. The enum columns are
 * decoded with DatabaseUtil.readEnum, and the images column with DatabaseUtil.readSources.
 */
package com.zalvilor.android.photoscreensaver.db.dao.group;

import android.database.Cursor;

import com.zalvilor.android.photoscreensaver.db.DatabaseUtil;
import com.zalvilor.android.photoscreensaver.db.TypedCursorMapper;
import com.zalvilor.android.photoscreensaver.sources.SourceType;

public class GroupBaseDao {

    /**
     * Column aliases shared by the group queries, the mappers below and PeriodGroupSortMode;
     * renaming one here changes every place that reads or sorts by it.
     */
    public static final String ALIAS_ID = "album_id_alias";
    public static final String ALIAS_COUNT = "count_alias";
    public static final String ALIAS_IMAGES = "images_alias";
    public static final String ALIAS_LETTER = "letter_alias";
    public static final String ALIAS_PERIOD = "period_alias";
    public static final String ALIAS_SOURCE = "source_alias";
    public static final String ALIAS_TYPE = "type_alias";
    public static final String ALIAS_YEAR = "year_alias";

    /**
     * Each call creates a new mapper with its own index fields, so a mapper's cached indexes
     * belong to the column layout it was bound against.
     */
    public static TypedCursorMapper<LetterGroup> toLetterGroup() {
        return new TypedCursorMapper<LetterGroup>() {

            private int letter;
            private int type;
            private int count;
            private int source;
            private int id;
            private int images;

            // Reads through the indexes cached by bindColumns, so bindColumns must have run on
            // this cursor first; otherwise every index is still 0 and the wrong column is read.
            @Override
            protected LetterGroup bind(final Cursor c) {
                return new LetterGroup(
                        c.getString(letter),
                        DatabaseUtil.readEnum(c, type, GroupType.class, null),
                        c.getInt(count),
                        DatabaseUtil.readEnum(c, source, SourceType.class, null),
                        c.getString(id),
                        DatabaseUtil.readSources(c, images));
            }

            @Override
            protected void bindColumns(final Cursor c) {
                // getColumnIndexOrThrow throws IllegalArgumentException as soon as a query lacks
                // an alias, rather than yielding -1 and failing later on each row.
                this.letter = c.getColumnIndexOrThrow(ALIAS_LETTER);
                this.type = c.getColumnIndexOrThrow(ALIAS_TYPE);
                this.count = c.getColumnIndexOrThrow(ALIAS_COUNT);
                this.source = c.getColumnIndexOrThrow(ALIAS_SOURCE);
                this.id = c.getColumnIndexOrThrow(ALIAS_ID);
                this.images = c.getColumnIndexOrThrow(ALIAS_IMAGES);
            }
        };
    }

    public static TypedCursorMapper<MonthGroup> toMonthGroup() {
        return new TypedCursorMapper<MonthGroup>() {

            private int month;
            private int year;
            private int type;
            private int count;
            private int source;
            private int id;
            private int images;

            @Override
            protected MonthGroup bind(final Cursor c) {
                return new MonthGroup(
                        c.getInt(month),
                        c.getInt(year),
                        DatabaseUtil.readEnum(c, type, GroupType.class, null),
                        c.getInt(count),
                        DatabaseUtil.readEnum(c, source, SourceType.class, null),
                        c.getString(id),
                        DatabaseUtil.readSources(c, images));
            }

            @Override
            protected void bindColumns(final Cursor c) {
                // The month comes from the period column while the year needs its own column, so
                // month queries must select both ALIAS_PERIOD and ALIAS_YEAR.
                this.month = c.getColumnIndexOrThrow(ALIAS_PERIOD);
                this.year = c.getColumnIndexOrThrow(ALIAS_YEAR);
                this.type = c.getColumnIndexOrThrow(ALIAS_TYPE);
                this.count = c.getColumnIndexOrThrow(ALIAS_COUNT);
                this.source = c.getColumnIndexOrThrow(ALIAS_SOURCE);
                this.id = c.getColumnIndexOrThrow(ALIAS_ID);
                this.images = c.getColumnIndexOrThrow(ALIAS_IMAGES);
            }
        };
    }

    public static TypedCursorMapper<YearGroup> toYearGroup() {
        return new TypedCursorMapper<YearGroup>() {

            private int year;
            private int type;
            private int count;
            private int source;
            private int id;
            private int images;

            @Override
            protected YearGroup bind(final Cursor c) {
                return new YearGroup(
                        c.getInt(year),
                        DatabaseUtil.readEnum(c, type, GroupType.class, null),
                        c.getInt(count),
                        DatabaseUtil.readEnum(c, source, SourceType.class, null),
                        c.getString(id),
                        DatabaseUtil.readSources(c, images));
            }

            @Override
            protected void bindColumns(final Cursor c) {
                // For year groups the period column itself holds the year, so sorting by
                // ALIAS_PERIOD orders these groups by year.
                this.year = c.getColumnIndexOrThrow(ALIAS_PERIOD);
                this.type = c.getColumnIndexOrThrow(ALIAS_TYPE);
                this.count = c.getColumnIndexOrThrow(ALIAS_COUNT);
                this.source = c.getColumnIndexOrThrow(ALIAS_SOURCE);
                this.id = c.getColumnIndexOrThrow(ALIAS_ID);
                this.images = c.getColumnIndexOrThrow(ALIAS_IMAGES);
            }
        };
    }

}
