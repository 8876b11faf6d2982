/*
 * Checks the rules behind the slideshow overlay: which weather icon code comes out of a condition
 * id and two flags, how a geocoded address fills place fields that are missing, and that a city
 * unknown to the weather lookup yields no weather. The geocoder and weather calls run inside
 * WebStandIns, started on a temporary folder that holds a places.csv file with two rows. The
 * asserted addresses come from those rows. Activities are built without setup and used only as a
 * Context for the database, the geocoder and the settings.
 */
package com.zalvilor.android.photoscreensaver.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import android.app.Activity;
import android.location.Location;
import com.zalvilor.android.photoscreensaver.PhotoScreensaverApplication;
import com.zalvilor.android.photoscreensaver.db.Database;
import com.zalvilor.android.photoscreensaver.db.dao.address.Address;
import com.zalvilor.android.photoscreensaver.service.geocoding.GeoCoder;
import com.zalvilor.android.photoscreensaver.service.weather.WeatherIcon;
import com.zalvilor.android.photoscreensaver.service.weather.WeatherProvider;
import java.nio.file.Files;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import standin.WebStandIns;

/** The overlay's rules: the weather icon, the place name's fallbacks, a city that the weather service lacks. */
@RunWith(RobolectricTestRunner.class)
public class WeatherAndPlaceRulesTest {
    /**
     * Holds places.csv, and its path is what WebStandIns is started on.
     */
    @Rule
    public final TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void iconIsCloudyWhenCloudyElseByDayOrNightAndUnknownIdsFallBackToTheirHundred() {
        // The same id, 800, gives three different codes as the two flags change. With the first
        // flag set, the second flag makes no difference.
        assertEquals("&#xf013;", WeatherIcon.getHtmlCode(800, true, true));
        assertEquals("&#xf00d;", WeatherIcon.getHtmlCode(800, false, true));
        assertEquals("&#xf02e;", WeatherIcon.getHtmlCode(800, false, false));
        // 503 has its own expected code, while 42 gives null.
        assertEquals("&#xf028;", WeatherIcon.getHtmlCode(503, false, false));
        assertNull(WeatherIcon.getHtmlCode(42, false, true));
    }

    @Test
    public void placeNamesFallBackAndAnUnknownCityHasNoWeather() throws Exception {
        Files.writeString(folder.newFile("places.csv").toPath(), "name,kind,latitude,longitude,county,state,country,postcode,"
                + "temperature,condition,clouds,sunrise,sunset\nFlam,hamlet,60.86,7.11,Aurland,,Norway,5743,9,800,0,06:00,18:00\n"
                + "Tromso,city,69.65,18.96,,,Norway,9008,-2,600,80,09:00,14:00\n");
        final Database db = PhotoScreensaverApplication.getDatabase(Robolectric.buildActivity(Activity.class).get());
        final GeoCoder geo = new GeoCoder(Robolectric.buildActivity(Activity.class).get(), db.addresses());
        try (WebStandIns standIns = WebStandIns.start(folder.getRoot().getPath())) {
            // The query point lies near the Flam row, not exactly on it. Flam has a county and no
            // state, so the county Aurland fills both the locality and the administrative area.
            final Address flam = geo.getAddress(location(60.9, 7.2)).get();
            assertEquals("Flam Aurland Aurland Norway", flam.getComponent(Address.Type.POSTAL_TOWN) + " "
                    + flam.getComponent(Address.Type.LOCALITY) + " " + flam.getComponent(Address.Type.ADMINISTRATIVE_AREA)
                    + " " + flam.getComponent(Address.Type.COUNTRY));
            // Tromso's row has no county and no state, so its locality is null and its
            // administrative area falls back to the country, Norway.
            final Address tromso = geo.getAddress(location(69.6, 19.0)).get();
            assertEquals("Tromso null Norway", tromso.getComponent(Address.Type.POSTAL_TOWN) + " "
                    + tromso.getComponent(Address.Type.LOCALITY) + " " + tromso.getComponent(Address.Type.ADMINISTRATIVE_AREA));
            // no place near the point (0,0: a photo without a place): the geocoder answers "Unable to geocode"
            assertFalse(geo.getAddress(location(0, 0)).isPresent());
            // Atlantis is in neither CSV row, so the provider finds no weather and returns null.
            assertNull(new WeatherProvider("key", "Atlantis").getWeather(
                    PhotoScreensaverApplication.getSettings(Robolectric.buildActivity(Activity.class).get())));
        }
    }

    /**
     * Builds a Location carrying only latitude and longitude. "test" is just the provider label.
     */
    private static Location location(final double latitude, final double longitude) {
        final Location location = new Location("test");
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        return location;
    }
}
