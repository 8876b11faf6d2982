/*
 * Opens the database through DatabaseOpenHelper under Robolectric and checks that each listed
 * table exists and that the schema version is the expected one.
 */
package com.zalvilor.android.photoscreensaver.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** DatabaseOpenHelper runs assets/migrations/v1.sql: every table the DAOs use is there. */
@RunWith(RobolectricTestRunner.class)
public class DatabaseOpenHelperTest {

    @Test
    public void migrationCreatesTheTablesTheDaosUse() {
        final SQLiteDatabase db = new DatabaseOpenHelper(RuntimeEnvironment.getApplication()).getWritableDatabase();
        for (final String table : new String[] {"account", "album", "photo", "address", "report", "contact", "media_id_mapping"}) {
            // One sqlite_master lookup per name, with the name bound as a parameter; moveToFirst
            // is false when no row matches, and the table name becomes the failure message.
            try (Cursor cursor = db.rawQuery("SELECT name FROM sqlite_master WHERE type = 'table' AND name = ?", new String[] {table})) {
                assertTrue(table, cursor.moveToFirst());
            }
        }
        // The version is checked as a literal, so changing the helper's version means changing it
        // here too.
        assertEquals(27633349, db.getVersion());
    }
}
