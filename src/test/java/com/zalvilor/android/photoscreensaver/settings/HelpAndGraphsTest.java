/*
 * Drives the help screen through Robolectric by clicking its guided-step rows with SettingsSteps,
 * then checks the activity that each click starts. The first test follows the general help page
 * and the local-source help page to the asset URL their WebView last loaded, and checks that the
 * asset opens and is not empty. The second syncs a folder of two albums whose files were given set
 * modification times, then reads the pie label and the first data set of the yearly bar chart.
 * opened must run right after the click that started an activity, because it takes the next
 * started intent from the application's shadow.
 */
package com.zalvilor.android.photoscreensaver.settings;

import static com.zalvilor.android.photoscreensaver.settings.SettingsSteps.click;
import static com.zalvilor.android.photoscreensaver.settings.SettingsSteps.titles;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.TextView;
import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.interfaces.datasets.IBarDataSet;
import com.zalvilor.android.photoscreensaver.R;
import com.zalvilor.android.photoscreensaver.graphs.BarGraphActivity;
import com.zalvilor.android.photoscreensaver.graphs.PieGraphActivity;
import com.zalvilor.android.photoscreensaver.help.HelpActivity;
import com.zalvilor.android.photoscreensaver.help.HelpDetailsActivity;
import java.io.File;
import java.io.InputStream;
import java.time.LocalDateTime;
import java.time.ZoneId;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

/** Help pages load their files from the assets; the graphs count what the database holds. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w960dp-h540dp-land-television-mdpi")
public class HelpAndGraphsTest {

    /**
     * A fresh folder for each test holds the album folders that the graph test syncs.
     */
    @Rule
    public TemporaryFolder temp = new TemporaryFolder();

    /**
     * String lookups and the queue of started activities both come from this one application.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    /** Opens the screen that the last click started. */
    private <T extends Activity> T opened(final Class<T> type) {
        // getNextStartedActivity consumes the queue, so each call pairs with one click; if the
        // click started nothing, the intent is null and the test fails on the next line.
        final Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        // The activity is built with the captured intent, so any extras the help screen put on it
        // reach the details screen as they would on a device.
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    private String page(final HelpDetailsActivity details) throws Exception {
        // The WebView shadow records the last URL passed to it, so the page is checked by URL and
        // not by rendered content.
        final String url = shadowOf((WebView) details.findViewById(R.id.help_details_text)).getLastLoadedUrl();
        try (InputStream in = app.getAssets().open(url.substring("file:///android_asset/".length()))) {
            // read returns -1 only at end of stream, so this requires the asset to hold at least
            // one byte.
            assertTrue(in.read() >= 0);
        }
        return url;
    }

    @Test
    public void helpPagesLoadTheirFilesAndTheSourcesPageListsTheVisibleSources() throws Exception {
        try (ActivityController<HelpActivity> controller = Robolectric.buildActivity(HelpActivity.class).setup()) {
            final HelpActivity help = controller.get();
            click(help, app.getString(R.string.help_general_title));
            assertEquals("file:///android_asset/help/general.html", page(opened(HelpDetailsActivity.class)));

            // The sources row opens a nested step in the same activity rather than starting one,
            // so titles now lists that step's rows.
            click(help, app.getString(R.string.pref_sources_title));
            assertTrue(titles(help).contains(app.getString(R.string.source_local)));
            click(help, app.getString(R.string.source_local));
            final HelpDetailsActivity details = opened(HelpDetailsActivity.class);
            // The details screen shows the title of the row that was clicked, here the local
            // source's name.
            assertEquals(app.getString(R.string.source_local), ((TextView) details.findViewById(R.id.help_title_text)).getText().toString());
            assertEquals("file:///android_asset/help/source_local.html", page(details));
        }
    }

    @Test
    public void graphsShowTheCountsOfASyncedFolder() throws Exception {
        // Two albums of two photos each gives four photos in total.
        SettingsSteps.photos(temp.getRoot(), "Beach", "Snow");
        // Beach is dated 2019 and Snow 2021, so the yearly chart should have exactly two bars.
        taken(new File(temp.getRoot(), "Beach"), LocalDateTime.of(2019, 6, 1, 10, 0));
        taken(new File(temp.getRoot(), "Snow"), LocalDateTime.of(2021, 1, 15, 18, 30));
        try (ActivityController<HelpActivity> controller = Robolectric.buildActivity(HelpActivity.class).setup()) {
            final HelpActivity help = controller.get();
            SettingsSteps.syncFolder(help, temp.getRoot());
            click(help, app.getString(R.string.help_graphs_menu_title));

            click(help, app.getString(R.string.help_graph_title_photo_count_per_provider));
            final PieGraphActivity pie = opened(PieGraphActivity.class);
            // All four synced photos come from the one local source, so the pie's label reads that
            // source's name followed by ": 4".
            assertEquals(app.getString(R.string.source_local) + ": 4", ((TextView) pie.findViewById(R.id.label)).getText().toString());

            click(help, app.getString(R.string.help_graph_title_photo_counts_taken_at_each_year));
            // Only the first data set of the chart is read; its entries are one per year.
            final IBarDataSet years = ((BarChart) opened(BarGraphActivity.class).findViewById(R.id.bar_chart)).getData().getDataSets().get(0);
            assertEquals(2, years.getEntryCount());
            assertEquals(2019f, years.getEntryForIndex(0).getX(), 0f);
            // The Y values come back as an array; the 2019 entry holds 2, the two Beach photos.
            assertArrayEquals(new float[] {2f}, years.getEntryForIndex(0).getYVals(), 0f);
            assertEquals(2021f, years.getEntryForIndex(1).getX(), 0f);
        }
    }

    /**
     * Sets every file in the album to the same last-modified time, converting the local date-time
     * through the system zone to epoch milliseconds; the yearly graph then places Beach under 2019
     * and Snow under 2021.
     */
    private static void taken(final File album, final LocalDateTime when) {
        for (final File photo : album.listFiles()) {
            photo.setLastModified(when.atZone(ZoneId.systemDefault()).toInstant().toEpochMilli());
        }
    }
}
