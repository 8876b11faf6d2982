/*
 * Caches reverse-geocoded addresses in the address content provider, keyed by latitude and
 * longitude. save stores a row of address components, and findByLatLong looks one up by exact text
 * match on both coordinates. Both methods pass their coordinates through round first, so a lookup
 * finds a row saved for any point that rounds to the same two-decimal text. Rows are mapped back
 * to Address objects by toAddress, and any RemoteException is rethrown unchecked.
 */
package com.zalvilor.android.photoscreensaver.db.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.os.RemoteException;

import com.zalvilor.android.photoscreensaver.db.DatabaseUtil;
import com.zalvilor.android.photoscreensaver.db.TypedCursorMapper;
import com.zalvilor.android.photoscreensaver.db.contentprovider.ContentPath;
import com.zalvilor.android.photoscreensaver.db.entities.Address;
import com.google.common.base.Optional;
import com.google.common.base.Predicates;
import com.google.common.collect.Maps;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AddressDao extends AbstractDao {

    private static final Logger LOG = LoggerFactory.getLogger(AddressDao.class);

    private static final String FIELD_LATITUDE = "latitude";
    private static final String FIELD_LONGITUDE = "longitude";
    private static final String FIELD_TOWN = "town";
    private static final String FIELD_COUNTRY = "country";
    private static final String FIELD_ADMINISTRATIVE_AREA = "administrative_area";
    private static final String FIELD_LOCALITY = "locality";
    private static final String FIELD_POINT_OF_INTEREST = "point_of_interest";

    public AddressDao(final Context context) {
        super(context, ContentPath.ADDRESS, LOG);
    }

    public void save(final Address address) {
        // Coordinates are stored as the rounded text, not as the raw double. For example, 48.85837
        // is stored as "48.86", so any later query for a point that also rounds to "48.86" matches
        // this row.
        final String latitude = round(address.getLatitude());
        final String longitude = round(address.getLongitude());

        LOG.info("Saving address for {},{}", latitude, longitude);

        final ContentValues values = new ContentValues();
        values.put(FIELD_LATITUDE, latitude);
        values.put(FIELD_LONGITUDE, longitude);
        // Each component is whatever getComponent returns for that type. A missing component
        // becomes a null column, and bind filters it out when the row is read back.
        values.put(FIELD_TOWN, address.getComponent(Address.Type.POSTAL_TOWN));
        values.put(FIELD_COUNTRY, address.getComponent(Address.Type.COUNTRY));
        values.put(FIELD_LOCALITY, address.getComponent(Address.Type.LOCALITY));
        values.put(FIELD_ADMINISTRATIVE_AREA, address.getComponent(Address.Type.ADMINISTRATIVE_AREA));
        values.put(FIELD_POINT_OF_INTEREST, address.getComponent(Address.Type.POINT_OF_INTEREST));

        try {
            content.insert(uri, values);
        } catch (RemoteException e) {
            throw handleRemoteException(uri, e);
        }
    }

    public Optional<Address> findByLatLong(final double lat, final double lng) {
        // Rounding here must match save exactly, because the query compares the stored text for
        // equality. A point such as 48.854 becomes "48.85" and finds a row saved for 48.8512.
        final String latitude = round(lat);
        final String longitude = round(lng);

        final String[] selectionValues = {latitude, longitude};

        // Both coordinates must match in the same row. If several rows share the same rounded
        // pair, which one is returned depends on DatabaseUtil.readSingle.
        try (Cursor cursor = content.query(uri, null, FIELD_LATITUDE + " = ? AND " + FIELD_LONGITUDE + " = ?", selectionValues, null)) {
            return DatabaseUtil.readSingle(cursor, toAddress());
        } catch (RemoteException e) {
            throw handleRemoteException(uri, e);
        }
    }

    private static TypedCursorMapper<Address> toAddress() {
        return new TypedCursorMapper<Address>() {

            private int latitude;
            private int longitude;
            private int town;
            private int country;
            private int locality;
            private int administrativeArea;
            private int pointOfInterest;

            @Override
            protected void bindColumns(final Cursor cursor) {
                latitude = cursor.getColumnIndexOrThrow(FIELD_LATITUDE);
                longitude = cursor.getColumnIndexOrThrow(FIELD_LONGITUDE);
                town = cursor.getColumnIndexOrThrow(FIELD_TOWN);
                country = cursor.getColumnIndexOrThrow(FIELD_COUNTRY);
                locality = cursor.getColumnIndexOrThrow(FIELD_LOCALITY);
                administrativeArea = cursor.getColumnIndexOrThrow(FIELD_ADMINISTRATIVE_AREA);
                pointOfInterest = cursor.getColumnIndexOrThrow(FIELD_POINT_OF_INTEREST);
            }

            @Override
            protected Address bind(final Cursor cursor) {
                // Every component is put into the map, even a null one, and the filtering is left
                // to the step below.
                final Map<Address.Type, String> components = new HashMap<>();
                components.put(Address.Type.POSTAL_TOWN, cursor.getString(town));
                components.put(Address.Type.COUNTRY, cursor.getString(country));
                components.put(Address.Type.LOCALITY, cursor.getString(locality));
                components.put(Address.Type.ADMINISTRATIVE_AREA, cursor.getString(administrativeArea));
                components.put(Address.Type.POINT_OF_INTEREST, cursor.getString(pointOfInterest));

                // Maps.filterValues with notNull returns a view that leaves out the components
                // whose columns were null, so the Address carries only the parts that were stored.
                // The coordinates come back through getDouble, so they are the rounded values, not
                // the originals that were saved.
                return new Address(cursor.getDouble(latitude), cursor.getDouble(longitude), Maps.filterValues(components, Predicates.notNull()));
            }
        };
    }

    // DecimalFormat is not thread-safe, so each thread gets its own instance
    private static final ThreadLocal<DecimalFormat> ADDRESS_FORMAT = new ThreadLocal<DecimalFormat>() {
        // ThreadLocal calls initialValue the first time a given thread calls get, so each thread
        // builds its own format lazily and then reuses it.
        @Override
        protected DecimalFormat initialValue() {
            // At most two fraction digits, trailing zeros dropped. The decimal separator is always
            // '.', whatever the default locale, so stored text reads back as a number and matches
            // lookups.
            return new DecimalFormat("#.##", DecimalFormatSymbols.getInstance(Locale.ROOT));
        }
    };
    /**
     * "#.##" keeps at most two fraction digits and uses DecimalFormat's default HALF_EVEN
     * rounding. For example, 10.0 gives "10", 12.3 gives "12.3" and -0.1278 gives "-0.13". This
     * text is the key that both save and findByLatLong use.
     */
    private static String round(double d) {
        return ADDRESS_FORMAT.get().format(d);
    }
}
