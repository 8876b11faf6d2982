package com.zalvilor.android.photoscreensaver.screensaver;

import com.zalvilor.android.photoscreensaver.db.dao.photo.Photo;

/**
 * Only onPhotoDisplayed is abstract, so a lambda can implement this, as PhotoScreensaverActivity
 * does.
 */
public interface Listener {
  /**
   * The screensaver should stop itself.
   */
  default void onStop() {}

  /**
   * A photo is currently being displayed.
   * @param photo The photo.
   */
  void onPhotoDisplayed(final Photo photo);
}
