package com.zalvilor.android.photoscreensaver.screensaver;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.net.Uri;
import android.util.Size;
import android.view.View;
import android.widget.TextSwitcher;
import android.widget.TextView;
import com.zalvilor.android.photoscreensaver.PhotoScreensaverApplication;
import com.zalvilor.android.photoscreensaver.R;
import com.zalvilor.android.photoscreensaver.db.Database;
import com.zalvilor.android.photoscreensaver.db.dao.Source;
import com.zalvilor.android.photoscreensaver.db.dao.account.Account;
import com.zalvilor.android.photoscreensaver.db.dao.album.Album;
import com.zalvilor.android.photoscreensaver.db.dao.photo.Photo;
import com.zalvilor.android.photoscreensaver.db.dao.photo.queries.ComplexPhotoQueryParametersForScreensaver;
import com.zalvilor.android.photoscreensaver.service.weather.TemperatureUnit;
import com.zalvilor.android.photoscreensaver.settings.Setting;
import com.zalvilor.android.photoscreensaver.settings.SettingsHelper;
import com.zalvilor.android.photoscreensaver.sources.PhotoProviderType;
import com.zalvilor.android.photoscreensaver.sources.file.local.data.LocalAccountData;
import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.util.Collections;
import java.util.Date;
import javax.imageio.ImageIO;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;
import standin.WebStandIns;

/** The slideshow's overlay: the weather of the chosen city and the place nearest to a photo's GPS position. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class OverlayWeatherAndPlaceTest {
    @Rule
    public final TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void overlayShowsTheWeatherOfTheCityAndThePlaceOfThePhoto() throws Exception {
        // The header names the columns, and each following row is one place. The first row is the
        // city the weather setting names, and its temperature column holds -5.
        Files.writeString(folder.newFile("places.csv").toPath(), "name,kind,latitude,longitude,county,state,country,postcode,"
                + "temperature,condition,clouds,sunrise,sunset\nOslo,city,59.91,10.75,,Oslo,Norway,0150,-5,600,90,00:00,24:00\n"
                + "Voss,village,60.63,6.42,,Vestland,Norway,5700,7.6,500,20,00:00,24:00\n");
        final File image = folder.newFile("fjord.jpg");
        // An all-black 1920x1080 JPEG written with the JVM's ImageIO; its size matches the Size
        // recorded on the photo and on its source below.
        ImageIO.write(new BufferedImage(1920, 1080, BufferedImage.TYPE_INT_RGB), "jpg", image);
        final Activity activity = Robolectric.buildActivity(Activity.class).get();
        final Database db = PhotoScreensaverApplication.getDatabase(activity);
        final SettingsHelper settings = PhotoScreensaverApplication.getSettings(activity);
        settings.set(Setting.SCREENSAVER_SHOW_WEATHER, true);
        settings.set(Setting.WEATHER_LOCATION, "Oslo");
        settings.set(Setting.WEATHER_UNITS, TemperatureUnit.IMPERIAL);
        final Account<LocalAccountData> account = LocalAccountData.create(new LocalAccountData(folder.getRoot().getPath(), false));
        db.accounts().save(account);
        final PhotoProviderType local = PhotoProviderType.LOCAL;
        final Album album = new Album("local.album", null, local, local.getSource(), folder.getRoot().getPath(), account.getId(),
                null, "Trip", 1, 0, new Date(), new Date(), null, local.getDefaultPhotoSortMode(), 0, true, true, 27633349, false);
        db.albums().save(album);
        // 60.6 and 6.5 are the photo's latitude and longitude. That is 0.03 and 0.08 degrees from
        // the second row, but 0.69 and 4.25 degrees from the first, so the second row is the
        // nearest place.
        final Photo photo = new Photo("local.album:local.fjord", local, local.getSource(), image.getPath(), account.getId(), null,
                album.getId(), null, "fjord.jpg", null, null, null, false, 60.6, 6.5, null, Photo.Type.PHOTO,
                new Size(1920, 1080), 0, Collections.emptyMap());
        // Registers the file's Uri as the photo's full-size source.
        photo.addSource(new Source(new Size(1920, 1080), Photo.Type.PHOTO, Uri.fromFile(image)));
        db.photos().save(photo);

        try (WebStandIns standIns = WebStandIns.start(folder.getRoot().getPath())) {
            final ActivityController<PhotoScreensaverActivity> slideshow = Robolectric.buildActivity(PhotoScreensaverActivity.class,
                    PhotoScreensaverActivity.createIntent(activity, new ComplexPhotoQueryParametersForScreensaver(), null, null, true)).setup();
            final TextView weather = slideshow.get().findViewById(R.id.weather);
            final TextSwitcher place = slideshow.get().findViewById(R.id.location_and_date);
            // Polls up to 500 times, draining the main looper and sleeping 20 ms each time, about
            // ten seconds at most. It stops once both lines have text; the null check lets it read
            // the switcher before the switcher has a current view.
            for (int i = 0; i < 500 && (weather.getText().length() == 0 || place.getCurrentView() == null
                    || ((TextView) place.getCurrentView()).getText().length() == 0); i++) {
                ShadowLooper.idleMainLooper();
                Thread.sleep(20);
            }
            // -5 °C in Fahrenheit, then snow's icon
            assertEquals("23° \uf076", weather.getText().toString());
            assertEquals(View.VISIBLE, place.getVisibility());
            assertEquals("Voss", ((TextView) place.getCurrentView()).getText().toString());
            slideshow.pause().stop().destroy();
        }
    }
}
