// Stand-in for ExoMedia 4.x (com.devbrackets.android:exomedia), not the real library: only the
// members this app calls. It hands the work on to the framework's android.widget.VideoView.
package com.devbrackets.android.exomedia.ui.widget;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.FrameLayout;

import com.devbrackets.android.exomedia.ExoMedia;
import com.devbrackets.android.exomedia.listener.OnCompletionListener;
import com.devbrackets.android.exomedia.listener.OnErrorListener;
import com.devbrackets.android.exomedia.listener.OnPreparedListener;

/**
 * A video view (used from layouts) that plays one URI through a framework VideoView inside it.
 * The URI stays set until {@link #reset()} or a new {@link #setVideoURI(Uri)}; a stopped video can
 * be played again with {@link #restart()}.
 */
public class VideoView extends FrameLayout {

    private final android.widget.VideoView video;

    private Uri videoUri;
    private MediaPlayer mediaPlayer;
    private boolean prepared;
    private boolean ended;
    private boolean audioEnabled = true;
    private boolean releaseOnDetachFromWindow = true;

    private OnPreparedListener onPreparedListener;
    private OnCompletionListener onCompletionListener;
    private OnErrorListener onErrorListener;

    public VideoView(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        video = new android.widget.VideoView(context);
        addView(video, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, Gravity.CENTER));

        video.setOnPreparedListener(player -> {
            mediaPlayer = player;
            prepared = true;
            applyVolume();
            final OnPreparedListener listener = onPreparedListener;
            if (listener != null) {
                listener.onPrepared();
            }
        });
        video.setOnCompletionListener(player -> {
            ended = true;
            final OnCompletionListener listener = onCompletionListener;
            if (listener != null) {
                listener.onCompletion();
            }
        });
        video.setOnErrorListener((player, what, extra) -> {
            prepared = false;
            final OnErrorListener listener = onErrorListener;
            return listener != null
                    && listener.onError(new Exception("Unable to play " + videoUri + " (error " + what + ", " + extra + ")"));
        });
    }

    public void setOnPreparedListener(final OnPreparedListener listener) {
        this.onPreparedListener = listener;
    }

    public void setOnCompletionListener(final OnCompletionListener listener) {
        this.onCompletionListener = listener;
    }

    public void setOnErrorListener(final OnErrorListener listener) {
        this.onErrorListener = listener;
    }

    /**
     * Whether the player is released when the view leaves its window. When false, the owner calls
     * {@link #release()}.
     */
    public void setReleaseOnDetachFromWindow(final boolean releaseOnDetach) {
        this.releaseOnDetachFromWindow = releaseOnDetach;
    }

    /**
     * Whether playing asks for (and gives up) the audio focus.
     */
    public void setHandleAudioFocus(final boolean handleAudioFocus) {
        video.setAudioFocusRequest(handleAudioFocus ? AudioManager.AUDIOFOCUS_GAIN : AudioManager.AUDIOFOCUS_NONE);
    }

    /**
     * Turns a renderer on or off; with audio off the video plays silently.
     */
    public void setRendererEnabled(final ExoMedia.RendererType type, final boolean enabled) {
        if (type == ExoMedia.RendererType.AUDIO) {
            audioEnabled = enabled;
            applyVolume();
        }
    }

    public Uri getVideoUri() {
        return videoUri;
    }

    /**
     * Loads the URI (null unloads the current video). The prepared listener is told once it can
     * play.
     */
    public void setVideoURI(final Uri uri) {
        videoUri = uri;
        prepared = false;
        ended = false;
        mediaPlayer = null;
        if (uri == null) {
            video.stopPlayback();
        } else {
            video.setVideoURI(uri);
        }
    }

    public boolean isPlaying() {
        return video.isPlaying();
    }

    public long getCurrentPosition() {
        return video.getCurrentPosition();
    }

    public long getDuration() {
        return video.getDuration();
    }

    public void start() {
        video.start();
    }

    public void pause() {
        video.pause();
    }

    public void seekTo(final long milliseconds) {
        video.seekTo((int) milliseconds);
    }

    /**
     * Plays the video again from its start once it has ended or been stopped (a stopped video is
     * loaded again first).
     *
     * @return false when there is no video, or it is loaded and has not ended: then start() plays
     *         it on from where it is
     */
    public boolean restart() {
        if (videoUri == null || (prepared && !ended)) {
            return false;
        }
        ended = false;
        if (prepared) {
            video.seekTo(0);
        } else {
            video.setVideoURI(videoUri);
        }
        video.start();
        return true;
    }

    /**
     * Stops playing and frees the player. The URI is kept, so {@link #restart()} can play it again.
     */
    public void stopPlayback() {
        prepared = false;
        ended = false;
        mediaPlayer = null;
        video.stopPlayback();
    }

    /**
     * Stops playing and forgets the video.
     */
    public void reset() {
        stopPlayback();
        videoUri = null;
    }

    public void release() {
        reset();
        video.suspend();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (releaseOnDetachFromWindow) {
            release();
        }
    }

    private void applyVolume() {
        if (mediaPlayer != null) {
            final float volume = audioEnabled ? 1.0f : 0.0f;
            try {
                mediaPlayer.setVolume(volume, volume);
            } catch (final IllegalStateException e) {
                // The player was freed in between; the next one gets the volume when prepared.
            }
        }
    }
}
