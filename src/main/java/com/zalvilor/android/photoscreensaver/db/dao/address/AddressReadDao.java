/*
 * Looks up a stored address by coordinates, rounding both to two decimals first so any point in
 * the same cell matches: 51.5074 and 51.5149 both query "51.51". The cursor is closed once the row
 * is mapped.
 */
package com.zalvilor.android.photoscreensaver.db.dao.address;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.zalvilor.android.photoscreensaver.db.DatabaseUtil;

import java.util.Optional;

public class AddressReadDao extends AddressBaseDao {

    public AddressReadDao(final SQLiteDatabase db) {
        super(db);
    }

    public Optional<Address> findByLatLong(final double latitude, final double longitude) {
        final String[] args = new String[] { round(latitude), round(longitude) };
        try (final Cursor c = db.query(TABLE, null, FIELD_LATITUDE + " = ? AND " + FIELD_LONGITUDE + " = ?", args, null, null, null)) {
            return DatabaseUtil.readSingle(c, toAddress());
        }
    }

}
