/*
 * Stores an Address as one row, writing coordinates through round so they match later
 * findByLatLong lookups, which it inherits from the read DAO.
 */
package com.zalvilor.android.photoscreensaver.db.dao.address;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

public class AddressWriteDao extends AddressReadDao {

    public AddressWriteDao(final SQLiteDatabase db) {
        super(db);
    }

    public void save(final Address address) {
        final String latitude = round(address.getLatitude());
        final String longitude = round(address.getLongitude());

        final ContentValues values = new ContentValues();
        values.put(FIELD_LATITUDE, latitude);
        values.put(FIELD_LONGITUDE, longitude);
        values.put(FIELD_TOWN, address.getComponent(Address.Type.POSTAL_TOWN));
        values.put(FIELD_COUNTRY, address.getComponent(Address.Type.COUNTRY));
        values.put(FIELD_LOCALITY, address.getComponent(Address.Type.LOCALITY));
        values.put(FIELD_ADMINISTRATIVE_AREA, address.getComponent(Address.Type.ADMINISTRATIVE_AREA));
        values.put(FIELD_POINT_OF_INTEREST, address.getComponent(Address.Type.POINT_OF_INTEREST));

        // INSERT OR REPLACE: a row that conflicts with a uniqueness constraint is replaced instead
        // of causing an error, and other failures throw SQLException. Components the Address lacks
        // go in as NULL.
        db.replaceOrThrow(TABLE, null, values);
    }

}
