/*
 * Shares the address table's column names, a coordinate rounding helper and a cursor-to-Address
 * mapper with the read and write DAOs that extend it. Coordinates are kept as text rounded to two
 * decimals, so the same round helper must shape both the values written and the values looked up.
 * The mapper resolves column indexes once in bindColumns and reuses them in bind for each row,
 * turning NULL text columns into absent map entries.
 */
package com.zalvilor.android.photoscreensaver.db.dao.address;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.zalvilor.android.photoscreensaver.db.TypedCursorMapper;
import com.google.common.collect.Maps;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;

public class AddressBaseDao {

    public static final String TABLE = "address";

    static final String FIELD_LATITUDE = "latitude";
    static final String FIELD_LONGITUDE = "longitude";
    static final String FIELD_TOWN = "town";
    static final String FIELD_COUNTRY = "country";
    static final String FIELD_LOCALITY = "locality";
    static final String FIELD_ADMINISTRATIVE_AREA = "administrative_area";
    static final String FIELD_POINT_OF_INTEREST = "point_of_interest";

    /**
     * One DecimalFormat per thread, since a DecimalFormat holds mutable formatting state and must
     * not be shared between threads calling round at the same time.
     */
    private static final ThreadLocal<DecimalFormat> ADDRESS_FORMAT = new ThreadLocal<DecimalFormat>() {
        @Override
        protected DecimalFormat initialValue() {
            return new DecimalFormat("#.##", DecimalFormatSymbols.getInstance(Locale.ROOT));
        }
    };

    protected final SQLiteDatabase db;

    AddressBaseDao(final SQLiteDatabase db) {
        this.db = db;
    }

    // Formats a coordinate with at most two decimal places
    static String round(final double latLong) {
        // Example: 51.5074 gives "51.51", 10.0 gives "10" and -0.127 gives "-0.13". Root locale
        // symbols always apply. Stored rows and lookup arguments must both come from this helper
        // so they compare equal.
        return ADDRESS_FORMAT.get().format(latLong);
    }

    static TypedCursorMapper<Address> toAddress() {
        return new TypedCursorMapper<Address>() {
            // Column indexes cached by bindColumns; bind reads them, so it depends on bindColumns
            // having run against a cursor with the same column layout.
            private int latitude, longitude, town, country, locality, administrativeArea, pointOfInterest;

            @Override
            protected void bindColumns(final Cursor cursor) {
                // getColumnIndexOrThrow throws IllegalArgumentException if the query left out any
                // of these seven columns, so callers must select all of them.
                latitude = cursor.getColumnIndexOrThrow(FIELD_LATITUDE);
                longitude = cursor.getColumnIndexOrThrow(FIELD_LONGITUDE);
                town = cursor.getColumnIndexOrThrow(FIELD_TOWN);
                country = cursor.getColumnIndexOrThrow(FIELD_COUNTRY);
                locality = cursor.getColumnIndexOrThrow(FIELD_LOCALITY);
                administrativeArea = cursor.getColumnIndexOrThrow(FIELD_ADMINISTRATIVE_AREA);
                pointOfInterest = cursor.getColumnIndexOrThrow(FIELD_POINT_OF_INTEREST);
            }

            @Override
            protected Address bind(final Cursor c) {
                final Map<Address.Type, String> components = new HashMap<>();
                components.put(Address.Type.POSTAL_TOWN, c.getString(town));
                components.put(Address.Type.COUNTRY, c.getString(country));
                components.put(Address.Type.LOCALITY, c.getString(locality));
                components.put(Address.Type.ADMINISTRATIVE_AREA, c.getString(administrativeArea));
                components.put(Address.Type.POINT_OF_INTEREST, c.getString(pointOfInterest));

                // Dropping nulls means a row with only country set yields a one-entry map.
                // Coordinates come back as stored, already rounded, so a point saved as 51.5074
                // reads back as 51.51.
                return new Address(c.getDouble(latitude), c.getDouble(longitude), Maps.filterValues(components, Objects::nonNull));
            }
        };
    }

}
