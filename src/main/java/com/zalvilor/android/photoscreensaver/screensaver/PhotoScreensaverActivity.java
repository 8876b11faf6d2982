/*
 * Runs a full-screen photo slideshow. createIntent packs query parameters, an optional style, an
 * optional start photo id and an auto-start flag, and onCreate reads them back. It picks gallery
 * or screensaver slideshow options and builds a photo loader: a batch loader for random order, or
 * else a cursor loader that can begin at a given photo. The options then create the Screensaver
 * with finish as its callback. The screensaver is driven from onStart, onStop and onDestroy, and
 * each displayed photo updates the activity result.
 */
package com.zalvilor.android.photoscreensaver.screensaver;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;

import androidx.annotation.Nullable;

import com.zalvilor.android.photoscreensaver.PhotoScreensaverApplication;
import com.zalvilor.android.photoscreensaver.R;
import com.zalvilor.android.photoscreensaver.db.Database;
import com.zalvilor.android.photoscreensaver.db.dao.photo.Photo;
import com.zalvilor.android.photoscreensaver.db.dao.photo.queries.ComplexPhotoQueryParameters;
import com.zalvilor.android.photoscreensaver.logging.Monitoring;
import com.zalvilor.android.photoscreensaver.photos.cache.SourceCacher;
import com.zalvilor.android.photoscreensaver.screensaver.loader.BatchPhotoLoaderWithBackStack;
import com.zalvilor.android.photoscreensaver.screensaver.loader.CursorPhotoLoader;
import com.zalvilor.android.photoscreensaver.screensaver.loader.PhotoLoader;
import com.zalvilor.android.photoscreensaver.settings.Setting;
import com.zalvilor.android.photoscreensaver.settings.SettingsHelper;
import com.zalvilor.android.photoscreensaver.settings.SlideshowOptions;
import com.zalvilor.android.photoscreensaver.settings.steps.screensaver.transitions.SlideshowStyle;
import com.google.common.base.Preconditions;
import com.google.common.base.Strings;

import java.util.Optional;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class PhotoScreensaverActivity extends Activity {

  private static final Logger LOG = LoggerFactory.getLogger(PhotoScreensaverActivity.class);

  /**
   * Private extra keys, shared only between createIntent and the readers in this class.
   */
  private static final String ACTIVITY_EXTRA_PHOTO_COMPLEX_QUERY_PARAMS = "photo_complex_query_params";
  private static final String ACTIVITY_EXTRA_PHOTO_ID = "photo_id";
  private static final String AUTO_START = "auto_start";
  private static final String TRANSITION = "transition";

  public static Intent createIntent(final Context context, final ComplexPhotoQueryParameters complexPhotoQueryParams,
                                    @Nullable final SlideshowStyle slideshowStyle, @Nullable final String startPhotoId, final boolean autoStart) {
    // The query parameters are required. checkNotNull throws NullPointerException here, at intent
    // creation, rather than later in onCreate.
    final Intent intent = new Intent(context, PhotoScreensaverActivity.class)
        .putExtra(ACTIVITY_EXTRA_PHOTO_COMPLEX_QUERY_PARAMS, Preconditions.checkNotNull(complexPhotoQueryParams))
        .putExtra(AUTO_START, autoStart);
    if (slideshowStyle != null) {
      intent.putExtra(TRANSITION, slideshowStyle);
    }
    // A null or empty start id is left out. createPhotoLoader then finds no extra and looks up an
    // empty string instead.
    if (!Strings.isNullOrEmpty(startPhotoId)) {
      intent.putExtra(ACTIVITY_EXTRA_PHOTO_ID, startPhotoId);
    }
    return intent;
  }

  /**
   * Both are set in onCreate. The lifecycle callbacks below use screensaver, and autoStart is
   * passed to screensaver.onStart.
   */
  private Screensaver screensaver;
  private boolean autoStart;

  private PhotoLoader createPhotoLoader(final SettingsHelper settings, final Database database,
                                        final SlideshowOptions slideshowOptions,
                                        final ComplexPhotoQueryParameters complexPhotoQueryParams) {
    // Random order uses the batch loader, which never reads the start photo id or the repeat-album
    // setting. Ordered queries read a database cursor wrapped by SourceCacher.
    if (complexPhotoQueryParams.isOrderRandom()) {
      return new BatchPhotoLoaderWithBackStack(this, settings, slideshowOptions, database, complexPhotoQueryParams);
    }

    final Cursor cursor = database.photos().getPhotosCursorFromComplexQuery(complexPhotoQueryParams);
    final SourceCacher sourceCacher = SourceCacher.cacher(this, database);
    final boolean repeatAlbums = settings.get(Setting.REPEAT_ALBUM_SCREENSAVER);
    final String startPhotoId = getIntent().getStringExtra(ACTIVITY_EXTRA_PHOTO_ID);
    // nullToEmpty keeps null out of findById. An empty Optional gives the loader a null start
    // photo.
    final Optional<Photo> startPhoto = database.photos().findById(Strings.nullToEmpty(startPhotoId));
    return new CursorPhotoLoader(this, sourceCacher.cache(cursor), startPhoto.orElse(null), repeatAlbums);
  }

  private SlideshowOptions createSlideshowOptions(final SettingsHelper settings, final ComplexPhotoQueryParameters complexPhotoQueryParams) {
    // Queries flagged for gallery options ignore any style extra.
    if (complexPhotoQueryParams.isUseGallerySlideshowOptions()) {
      return SlideshowOptions.forGallery(settings);
    }

    // A style extra that is present must deserialize to a non-null style, or checkNotNull throws.
    // Otherwise the SLIDESHOW_STYLE setting is used. For example, createIntent with a null style
    // adds no extra, so the setting decides.
    final SlideshowStyle style = getIntent().hasExtra(TRANSITION)
        ? Preconditions.checkNotNull((SlideshowStyle) getIntent().getSerializableExtra(TRANSITION))
        : settings.get(Setting.SLIDESHOW_STYLE);
    return SlideshowOptions.forScreensaver(settings, style);
  }

  @Override
  protected void onCreate(final Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    // requestWindowFeature must run before setContentView. The window stays on and fullscreen for
    // the whole slideshow.
    getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    requestWindowFeature(Window.FEATURE_NO_TITLE);
    getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

    setContentView(R.layout.photo_activity);

    final SettingsHelper settings = PhotoScreensaverApplication.getSettings(this);
    final Monitoring monitoring = PhotoScreensaverApplication.getMonitoring(this);
    final Database database = PhotoScreensaverApplication.getDatabase(this);
    // Assumed non-null, as createIntent requires. createSlideshowOptions dereferences it right
    // away.
    final ComplexPhotoQueryParameters complexPhotoQueryParams = getIntent().getParcelableExtra(ACTIVITY_EXTRA_PHOTO_COMPLEX_QUERY_PARAMS);

    // The options are built first because both the loader and the screensaver creation use them.
    // finish is passed so the screensaver can close the activity.
    final SlideshowOptions slideshowOptions = createSlideshowOptions(settings, complexPhotoQueryParams);
    screensaver = slideshowOptions.createScreensaver(getWindow(), database, settings, monitoring,
        createPhotoLoader(settings, database, slideshowOptions, complexPhotoQueryParams), this::finish);

    // Defaults to true when the extra is absent, such as for an intent not built by createIntent.
    autoStart = getIntent().getBooleanExtra(AUTO_START, true);

    // Each displayed photo overwrites the result. The caller therefore receives the ids of the
    // last photo shown before finishing, or no RESULT_OK if none was shown.
    screensaver.addListener(photo -> {
      final Intent resultIntent = new Intent();
      resultIntent.putExtra("result_photo_id", photo.getId());
      resultIntent.putExtra("result_album_id", photo.getAlbumId());
      setResult(RESULT_OK, resultIntent);
    });
  }

  @Override
  public void onDestroy() {
    // The screensaver is released before super.onDestroy, as onStop does. onStart instead calls
    // super first and then starts the screensaver.
    screensaver.onDestroy();
    super.onDestroy();
  }

  @Override
  protected void onStart() {
    super.onStart();
    screensaver.onStart(autoStart);
  }

  @Override
  protected void onStop() {
    screensaver.onStop();
    super.onStop();
  }

}
