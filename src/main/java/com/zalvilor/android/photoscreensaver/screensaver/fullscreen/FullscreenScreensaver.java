/*
 * Runs a fullscreen slideshow that requests every photo at the display's logical size and adds a
 * key shortcut for hiding the current photo. Key presses go to the superclass chain first, and
 * only keys it does not consume are checked against the hide shortcut.
 */
package com.zalvilor.android.photoscreensaver.screensaver.fullscreen;

import android.util.Size;
import android.view.Window;
import android.widget.Toast;

import com.zalvilor.android.photoscreensaver.R;
import com.zalvilor.android.photoscreensaver.db.Database;
import com.zalvilor.android.photoscreensaver.db.dao.photo.Photo;
import com.zalvilor.android.photoscreensaver.logging.Monitoring;
import com.zalvilor.android.photoscreensaver.screensaver.loader.PhotoLoader;
import com.zalvilor.android.photoscreensaver.settings.Setting;
import com.zalvilor.android.photoscreensaver.settings.SettingsHelper;
import com.zalvilor.android.photoscreensaver.settings.SlideshowOptions;
import com.zalvilor.android.photoscreensaver.util.android.KeyCodeUtil;

public class FullscreenScreensaver extends VideoPlayingScreensaver {

    public FullscreenScreensaver(
        final Window window,
        final Database database,
        final SettingsHelper settingsHelper,
        final Monitoring monitoring,
        final SlideshowOptions options,
        final PhotoLoader photos,
        final Runnable onFinish
    ) {
        super(window, database, settingsHelper, monitoring, options, photos, onFinish);
    }

    @Override
    protected Size getTargetSize(final Photo photo) {
        return displayMode.getLogicalSize();
    }

    @Override
    protected boolean onKeyPressed(final int keyCode) {
        if (super.onKeyPressed(keyCode)) {
            return true;
        }
        // This runs only when the setting is on and the key is a down key. The current photo, if
        // there is one, is flagged hidden, the flag is written to the database and a toast
        // confirms it.
        if (settings.get(Setting.ENABLE_HIDE_PHOTOS_SHORTCUT) && KeyCodeUtil.isDown(keyCode)) {
            photos.getCurrentPhoto().ifPresent(photo -> {
                photo.setVisibleInScreensaver(false);
                db.photos().updateVisibility(photo);
                Toast.makeText(context, R.string.screensaver_photo_hidden, Toast.LENGTH_SHORT).show();
            });
            // The slideshow advances even when there was no current photo, and the key is consumed
            // either way.
            photos.moveForwards(PhotoLoader.MoveSource.USER_KEY);
            return true;
        }
        return false;
    }

}
