/*
 * Wraps an ExoMedia VideoView with a progress bar and a mute state. load resets the view,
 * registers prepared, completion and error listeners bound to the new URI, and creates a fresh
 * future that the prepared callback completes. start attaches to that future, so a start that
 * comes before preparation runs once the video is prepared. Callbacks whose URI differs from the
 * player's current one are ignored, so events from a replaced video never reach the new listeners.
 * Methods synchronize on the instance, and a Repeater copies the playback position to the progress
 * bar until release stops it.
 */
package com.zalvilor.android.photoscreensaver.ui;

import android.net.Uri;
import android.view.View;
import android.widget.ProgressBar;

import com.devbrackets.android.exomedia.ExoMedia;
import com.devbrackets.android.exomedia.listener.OnCompletionListener;
import com.devbrackets.android.exomedia.listener.OnErrorListener;
import com.devbrackets.android.exomedia.listener.OnPreparedListener;
import com.devbrackets.android.exomedia.ui.widget.VideoView;
import com.devbrackets.android.exomedia.util.Repeater;
import com.zalvilor.android.photoscreensaver.R;
import com.zalvilor.android.photoscreensaver.photos.entities.PlayableVideo;
import com.google.common.base.Preconditions;
import com.google.common.util.concurrent.SettableFuture;
import com.google.common.util.concurrent.MoreExecutors;

import java.util.Objects;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class VideoPlayer {

    private static final Logger LOG = LoggerFactory.getLogger(VideoPlayer.class);

    private final boolean showProgressBar;
    /**
     * Mute state applied at construction and again on every load, so toggleMute lasts only until
     * the next video.
     */
    private final boolean muteOnLoad;

    private final View layout;
    private final VideoView player;
    private final ProgressBar progress;
    private final Repeater repeater;

    private boolean muted;

    /**
     * Replaced on each load and completed only by that load's prepared callback; it stays
     * unresolved if preparation never fires for that URI.
     */
    private volatile SettableFuture<PlayableVideo> preparing;

    public VideoPlayer(final View view, final boolean showProgressBar, final boolean muteOnLoad) {
        this.showProgressBar = showProgressBar;
        this.muteOnLoad = muteOnLoad;

        this.layout = view.findViewById(R.id.video_layout);
        this.player = layout.findViewById(R.id.video_view);
        this.progress = layout.findViewById(R.id.video_progress_bar);
        this.repeater = new Repeater(true);
        // The position is cast to int to match the progress maximum, which is set from the
        // duration when the video is prepared.
        this.repeater.setRepeatListener(() -> progress.setProgress((int) player.getCurrentPosition()));

        // Keeps the player alive when the view detaches from its window, so only release() frees
        // it.
        this.player.setReleaseOnDetachFromWindow(false);
        this.repeater.start();

        setMuted(muteOnLoad);
    }

    /**
     * Muting disables both the audio renderer and audio-focus handling, so muted playback does not
     * request audio focus.
     */
    private synchronized void setMuted(final boolean muted) {
        this.muted = muted;
        this.player.setHandleAudioFocus(!muted);
        this.player.setRendererEnabled(ExoMedia.RendererType.AUDIO, !muted);
    }

    public synchronized void hide() {
        layout.setVisibility(View.INVISIBLE);
    }

    public synchronized boolean isActive() {
        return this.player.getVideoUri() != null;
    }

    public synchronized boolean isPlaying() {
        return this.player.isPlaying();
    }

    public synchronized void load(final PlayableVideo video, final OnPreparedListener ready,
                                  final OnCompletionListener completion, final OnErrorListener error) {
        final Uri uri = video.getUri();

        // A start() called before this load stays attached to the previous future, which may never
        // complete.
        preparing = SettableFuture.create();

        this.progress.setVisibility(View.INVISIBLE);
        this.player.reset();
        this.player.setOnPreparedListener(() -> {
            synchronized (this) {
                // The URI is captured per load; a mismatch means a newer load has replaced this
                // one.
                if (!Objects.equals(uri, this.player.getVideoUri())) {
                    LOG.trace("Ignoring preparation of old video: {}", video);
                    return;
                }

                progress.setMax((int) player.getDuration());
                if (showProgressBar) {
                    progress.setVisibility(View.VISIBLE);
                }

                // Completing the future runs any listener that start() attached, on this thread
                // through directExecutor and while still holding the lock.
                preparing.set(video);

                ready.onPrepared();
            }
        });
        this.player.setOnCompletionListener(() -> {
            synchronized (this) {
                if (!Objects.equals(uri, this.player.getVideoUri())) {
                    LOG.trace("Ignoring completion of old video: {}", video);
                    return;
                }

                this.progress.setVisibility(View.INVISIBLE);
                completion.onCompletion();
            }
        });
        this.player.setOnErrorListener(e -> {
            synchronized (this) {
                if (!Objects.equals(uri, this.player.getVideoUri())) {
                    LOG.trace("Ignoring error from old video: {}", video);
                    // A stale error is reported back as not handled and is not passed to the
                    // current error listener.
                    return false;
                }

                return error.onError(e);
            }
        });

        LOG.debug("Playing video: {}", video);
        // The URI is set only after the listeners are registered, so the new listeners are already
        // in place when this URI's callbacks arrive.
        this.player.setVideoURI(uri);

        setMuted(muteOnLoad);
    }

    public synchronized void pause() {
        this.player.pause();
    }

    public synchronized void release() {
        this.player.release();
        this.repeater.stop();
    }

    public synchronized void reset() {
        this.player.stopPlayback();
        // Stops playback and rewinds to the beginning without hiding the layout.
        this.player.seekTo(0L);
    }

    public synchronized void show() {
        layout.setVisibility(View.VISIBLE);
    }

    public synchronized void start() {
        // load must have been called first; otherwise this throws IllegalStateException.
        Preconditions.checkState(this.preparing != null, "Must load video before starting.");
        this.preparing.addListener(() -> {
            // Falls back to start() when restart() returns false, then makes the layout visible.
            if (!player.restart()) {
                player.start();
            }
            show();
        }, MoreExecutors.directExecutor());
    }

    public synchronized void stop() {
        // Unlike reset(), this also hides the video layout.
        this.player.reset();
        hide();
    }

    public synchronized void toggleMute() {
        setMuted(!this.muted);
    }

}
