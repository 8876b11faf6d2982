/*
 * Extends the text-overlay screensaver so that items whose photo record is a video are played
 * through a VideoPlayer instead of being shown only as a still image. displayPhoto stops any
 * current playback and resolves a PlayableVideo from the cache. It then draws the still view
 * through the superclass and hands the video to displayVideo, whose future completes when playback
 * ends or fails. The chosen video is kept in a volatile field so that the EXIF text and file size
 * for the current item come from the video while it is shown. Player work is posted to a Handler,
 * and key presses reach the player only while it is active.
 */
package com.zalvilor.android.photoscreensaver.screensaver.fullscreen;

import android.os.Handler;
import android.view.Window;
import android.widget.Toast;

import com.devbrackets.android.exomedia.listener.OnCompletionListener;
import com.devbrackets.android.exomedia.listener.OnErrorListener;
import com.devbrackets.android.exomedia.listener.OnPreparedListener;
import com.zalvilor.android.photoscreensaver.R;
import com.zalvilor.android.photoscreensaver.db.Database;
import com.zalvilor.android.photoscreensaver.db.dao.photo.Photo;
import com.zalvilor.android.photoscreensaver.logging.Monitoring;
import com.zalvilor.android.photoscreensaver.photos.entities.PlayableVideo;
import com.zalvilor.android.photoscreensaver.photos.entities.RenderedPhoto;
import com.zalvilor.android.photoscreensaver.screensaver.loader.PhotoLoader;
import com.zalvilor.android.photoscreensaver.settings.Setting;
import com.zalvilor.android.photoscreensaver.settings.SettingsHelper;
import com.zalvilor.android.photoscreensaver.settings.SlideshowOptions;
import com.zalvilor.android.photoscreensaver.ui.VideoPlayer;
import com.zalvilor.android.photoscreensaver.util.android.KeyCodeUtil;
import com.google.common.collect.Maps;
import com.google.common.util.concurrent.ListenableFuture;
import com.google.common.util.concurrent.SettableFuture;

import java.util.Map;
import java.util.Optional;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * A base class for a full screen view which supports displaying videos.
 */
public abstract class VideoPlayingScreensaver extends ScreensaverWithText {
    private static final Logger LOG = LoggerFactory.getLogger(VideoPlayingScreensaver.class);

    /**
     * Created with no arguments, so it is bound to the Looper of the constructing thread. Every
     * player call from displayPhoto and displayVideo is posted here, so those calls run one after
     * another in the order they were posted.
     */
    private final Handler handler = new Handler();
    private final VideoPlayer player;

    /**
     * Video for the item most recently passed to displayPhoto, or null when that item is not a
     * video. The overlay methods copy it into a local so that each call sees a single value.
     */
    private volatile PlayableVideo playableVideo;

    VideoPlayingScreensaver(final Window window,
                            final Database db,
                            final SettingsHelper settings,
                            final Monitoring monitoring,
                            final SlideshowOptions slideshowOptions,
                            final PhotoLoader photoLoader,
                            final Runnable screenTouchedLater) {
        super(window, db, settings, monitoring, slideshowOptions, photoLoader, screenTouchedLater);
        // The player is attached to the superclass's root view and configured once, from the
        // slideshow options, for the progress bar and for mute.
        player = new VideoPlayer(rootView, slideshowOptions.isShowVideoProgressBar(), slideshowOptions.isMuteVideo());
        playableVideo = null;
    }

    /**
     * Returns a future that stays pending until playback completes or fails, and is then set to 0.
     * The player is loaded on the handler thread with three listeners that decide what happens at
     * each stage.
     */
    private ListenableFuture<Integer> displayVideo(final PlayableVideo video) {
        final SettableFuture<Integer> future = SettableFuture.create();
        handler.post(() -> {
            OnPreparedListener onPreparedListener = () -> {
                // Playback starts on prepare when photos reports running or the auto-play setting
                // is on; otherwise the video is loaded but waits for a play key.
                final boolean autoPlay = settings.get(Setting.AUTO_PLAY_VIDEO);
                if (photos.isRunning() || autoPlay) {
                    player.start();
                }
            };

            final OnCompletionListener onCompletionListener = () -> {
                // The player is reset after every ending, but hidden only when photos is not
                // running, so a running slideshow keeps the player in place while it moves on.
                player.reset();
                if (!photos.isRunning()) {
                    player.hide();
                }
                // Completing with 0 is the only thing that releases the future returned by
                // displayPhoto for a video item.
                future.set(0);
            };

            // An error is shown to the user as a long toast posted to the handler and is logged.
            // It is then treated as a normal completion so that the future is still set, and
            // returning true marks the error as handled.
            final OnErrorListener onErrorListener = e -> {
                handler.post(() -> {
                    final String message = context.getString(R.string.unable_to_load_video, video.getSource().getName(context));
                    Toast.makeText(context, message, Toast.LENGTH_LONG).show();
                });
                LOG.error("Error playing video: " + video, e);
                onCompletionListener.onCompletion();
                return true;
            };

            player.load(video, onPreparedListener, onCompletionListener, onErrorListener);
        });
        return future;
    }

    private Optional<PlayableVideo> getVideo(final RenderedPhoto renderedPhoto) {
        final Photo photo = renderedPhoto.getPhoto();
        // Only a non-null photo of type VIDEO yields a video. The cache load uses the rendered
        // size and the crop mode for the photo's orientation, and may itself return empty.
        if (photo != null && photo.getType() == Photo.Type.VIDEO) {
            return cache.loadVideo(photo, null, renderedPhoto.getSize(), getCropMode(photo.isPortrait()));
        }
        return Optional.empty();
    }

    /**
     * Enter toggles between pause and play depending on the current state, while dedicated Pause
     * and Play keys only move one way. Up toggles mute, and any other key returns false so the
     * caller can pass it on. Example: Enter while playing pauses and returns true.
     */
    private boolean onVideoKeyPressed(final int keyCode) {
        if ((KeyCodeUtil.isEnter(keyCode) && player.isPlaying()) || KeyCodeUtil.isPause(keyCode)) {
            if (player.isPlaying()) {
                player.pause();
            }
            return true;
        } else if ((KeyCodeUtil.isEnter(keyCode) && !player.isPlaying()) || KeyCodeUtil.isPlay(keyCode)) {
            if (!player.isPlaying()) {
                player.start();
            }
            return true;
        } else if (KeyCodeUtil.isUp(keyCode)) {
            player.toggleMute();
            return true;
        } else {
            return false;
        }
    }

    @Override
    protected ListenableFuture<Integer> displayPhoto(final RenderedPhoto renderedPhoto, final PhotoLoader.MoveSource moveSource, final boolean backwards) {
        // Stop is posted rather than called, so it runs on the handler thread ahead of the load
        // that displayVideo posts for the new item.
        handler.post(player::stop);

        // Set before either branch so the EXIF text and file size see the new item; for a still
        // photo it is cleared to null.
        playableVideo = getVideo(renderedPhoto).orElse(null);
        if (playableVideo != null) {
            // For a video the still view is still drawn through the superclass, but its future is
            // discarded and the returned future follows the video's playback instead.
            super.displayPhoto(renderedPhoto, moveSource, backwards);
            return displayVideo(playableVideo);
        }

        return super.displayPhoto(renderedPhoto, moveSource, backwards);
    }

    @Override
    protected String getExifText(final RenderedPhoto renderedPhoto) {
        // Copies the photo's EXIF map and lets the video's entries override it on matching keys;
        // the volatile field is read once into a local.
        final Map<Integer, String> exif = Maps.newHashMap(renderedPhoto.getExif());
        final PlayableVideo video = playableVideo;
        if (video != null) {
            exif.putAll(video.getExif());
        }
        return super.getExifText(exif);
    }

    @Override
    protected long getFileSize(final RenderedPhoto renderedPhoto) {
        final PlayableVideo video = playableVideo;
        return video == null ? super.getFileSize(renderedPhoto) : video.getFileSize();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        player.release();
    }

    @Override
    protected boolean onKeyPressed(final int keyCode) {
        // Video keys are checked first, and only while the player is active; keys the player does
        // not handle fall through to the superclass.
        return (player.isActive() && onVideoKeyPressed(keyCode)) ||
                super.onKeyPressed(keyCode);
    }

    @Override
    public void onStop() {
        super.onStop();
        player.stop();
    }
}
