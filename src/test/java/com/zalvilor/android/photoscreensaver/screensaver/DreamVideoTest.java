/*
 * Checks video in the dream. A one-minute 64x48 MP4 is copied into a local folder and synced, the
 * account is set to include videos in the screensaver and saved, and the dream is started. The
 * video layout must be visible, and the video must be playing at full volume. ENTER then toggles
 * pause and play, and DPAD_UP toggles the sound between 0 and 1; both are read back from the
 * underlying player.
 */
package com.zalvilor.android.photoscreensaver.screensaver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.media.MediaPlayer;
import android.service.dreams.DreamActivity;
import android.view.KeyEvent;
import android.view.View;
import com.devbrackets.android.exomedia.ui.widget.VideoView;
import com.zalvilor.android.photoscreensaver.R;
import com.zalvilor.android.photoscreensaver.db.dao.account.Account;
import com.zalvilor.android.photoscreensaver.sources.file.local.data.LocalAccountData;
import com.zalvilor.android.photoscreensaver.start.TvHost;
import com.zalvilor.android.photoscreensaver.start.TvViewAnimator;
import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/** A video of a source that includes videos plays in the dream; ENTER pauses and resumes it, UP turns its sound off and on. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w960dp-h540dp-land-television-mdpi", shadows = TvViewAnimator.class)
public class DreamVideoTest {

    @Rule
    public TemporaryFolder temp = new TemporaryFolder();

    /**
     * Reads the VideoView's private mediaPlayer field by reflection and casts it to the platform
     * MediaPlayer, so Robolectric's shadow can report the volume set on it. If the field name does
     * not match, getDeclaredField throws NoSuchFieldException.
     */
    private static MediaPlayer player(final VideoView view) throws ReflectiveOperationException {
        final Field field = VideoView.class.getDeclaredField("mediaPlayer");
        field.setAccessible(true);
        return (MediaPlayer) field.get(view);
    }

    @Test
    public void videoPlaysPausesAndTogglesItsSound() throws Exception {
        final File storage = temp.newFolder("storage");
        final File album = new File(storage, "Garden");
        album.mkdirs();
        // a 64x48 clip of a minute
        Files.copy(new File("src/test/data/clip.mp4").toPath(), new File(album, "sprinkler.mp4").toPath());
        final Account<LocalAccountData> account = Dream.sync(storage, album);
        // the source's manage step: include its videos in the screensaver, then sync again
        account.setIncludeVideoInScreensaver(true);
        Dream.db().accounts().save(account);

        final ActivityController<DreamActivity> dream = TvHost.dream();
        Dream.settle(dream.get(), 0);
        final VideoView video = dream.get().getWindow().getDecorView().findViewById(R.id.video_view);
        assertEquals(View.VISIBLE, dream.get().getWindow().getDecorView().findViewById(R.id.video_layout).getVisibility());
        assertTrue(video.isPlaying());
        // Reads only the left volume. The delta of 0 demands an exact value, which is exact for
        // the 0 and 1 used here.
        assertEquals(1f, shadowOf(player(video)).getLeftVolume(), 0);

        Dream.key(dream.get(), KeyEvent.KEYCODE_ENTER);
        assertFalse(video.isPlaying());
        Dream.key(dream.get(), KeyEvent.KEYCODE_ENTER);
        assertTrue(video.isPlaying());
        Dream.key(dream.get(), KeyEvent.KEYCODE_DPAD_UP);
        assertEquals(0f, shadowOf(player(video)).getLeftVolume(), 0);
        Dream.key(dream.get(), KeyEvent.KEYCODE_DPAD_UP);
        assertEquals(1f, shadowOf(player(video)).getLeftVolume(), 0);
    }
}
