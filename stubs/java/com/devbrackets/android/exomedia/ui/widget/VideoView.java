// Stand-in for ExoMedia 4.x (com.devbrackets.android:exomedia), not the real library: only the
// members this app calls. It hands the work on to the framework's MediaPlayer, shown on a SurfaceView.
package com.devbrackets.android.exomedia.ui.widget;

import android.content.Context;
import android.media.AudioFocusRequest;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.util.AttributeSet;
import android.util.Size;
import android.view.Gravity;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.FrameLayout;

import com.devbrackets.android.exomedia.ExoMedia;
import com.devbrackets.android.exomedia.listener.OnCompletionListener;
import com.devbrackets.android.exomedia.listener.OnErrorListener;
import com.devbrackets.android.exomedia.listener.OnPreparedListener;

import java.io.IOException;

/**
 * A video view (used from layouts) that plays one URI through a MediaPlayer, shown on a
 * SurfaceView inside it at the video's aspect ratio. As ExoMedia's, it loads and prepares the
 * video whether or not it is shown yet; the picture goes on the surface once that exists. The URI
 * stays set until {@link #reset()} or a new {@link #setVideoURI(Uri)}; a stopped video can be
 * played again with {@link #restart()}.
 */
public class VideoView extends FrameLayout implements SurfaceHolder.Callback {

    private final SurfaceView surface;
    private final AudioManager audioManager;
    private final AudioFocusRequest audioFocus = new AudioFocusRequest.Builder(AudioManager.AUDIOFOCUS_GAIN).build();

    private Uri videoUri;
    private MediaPlayer mediaPlayer;
    private SurfaceHolder display;
    private Size videoSize;
    private boolean prepared;
    private boolean ended;
    private boolean playWhenPrepared;
    private boolean audioEnabled = true;
    private boolean handleAudioFocus = true;
    private boolean releaseOnDetachFromWindow = true;

    private OnPreparedListener onPreparedListener;
    private OnCompletionListener onCompletionListener;
    private OnErrorListener onErrorListener;

    public VideoView(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        audioManager = context.getSystemService(AudioManager.class);
        surface = new SurfaceView(context);
        addView(surface, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, Gravity.CENTER));
        surface.getHolder().addCallback(this);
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
        this.handleAudioFocus = handleAudioFocus;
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
        stopPlayback();
        videoUri = uri;
        if (uri != null) {
            open();
        }
    }

    private void open() {
        final MediaPlayer player = new MediaPlayer();
        mediaPlayer = player;
        player.setOnPreparedListener(p -> {
            prepared = true;
            applyVolume();
            final OnPreparedListener listener = onPreparedListener;
            if (listener != null) {
                listener.onPrepared();
            }
            if (playWhenPrepared) {
                start();
            }
        });
        player.setOnCompletionListener(p -> {
            ended = true;
            final OnCompletionListener listener = onCompletionListener;
            if (listener != null) {
                listener.onCompletion();
            }
        });
        player.setOnErrorListener((p, what, extra) -> error("error " + what + ", " + extra));
        player.setOnVideoSizeChangedListener((p, width, height) -> {
            videoSize = width > 0 && height > 0 ? new Size(width, height) : null;
            requestLayout();
        });
        player.setDisplay(display);
        try {
            player.setDataSource(getContext(), videoUri);
            player.prepareAsync();
        } catch (final IOException | RuntimeException e) {
            error(e.toString());
        }
    }

    private boolean error(final String message) {
        prepared = false;
        final OnErrorListener listener = onErrorListener;
        return listener != null && listener.onError(new Exception("Unable to play " + videoUri + " (" + message + ")"));
    }

    public boolean isPlaying() {
        return prepared && mediaPlayer.isPlaying();
    }

    public long getCurrentPosition() {
        return prepared ? mediaPlayer.getCurrentPosition() : 0;
    }

    public long getDuration() {
        return prepared ? mediaPlayer.getDuration() : -1;
    }

    /**
     * Plays the video, or plays it as soon as it is prepared.
     */
    public void start() {
        playWhenPrepared = true;
        if (prepared) {
            if (handleAudioFocus) {
                audioManager.requestAudioFocus(audioFocus);
            }
            ended = false;
            mediaPlayer.start();
        }
    }

    public void pause() {
        playWhenPrepared = false;
        if (isPlaying()) {
            mediaPlayer.pause();
        }
    }

    public void seekTo(final long milliseconds) {
        if (prepared) {
            mediaPlayer.seekTo((int) milliseconds);
        }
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
        if (prepared) {
            mediaPlayer.seekTo(0);
        } else if (mediaPlayer == null) {
            open();
        }
        start();
        return true;
    }

    /**
     * Stops playing and frees the player. The URI is kept, so {@link #restart()} can play it again.
     */
    public void stopPlayback() {
        if (mediaPlayer != null) {
            mediaPlayer.release();
            audioManager.abandonAudioFocusRequest(audioFocus);
        }
        mediaPlayer = null;
        videoSize = null;
        prepared = false;
        ended = false;
        playWhenPrepared = false;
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
    }

    @Override
    protected void onMeasure(final int widthMeasureSpec, final int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // the picture fits the view at the video's own aspect ratio
        final Size size = videoSize;
        if (size != null && getMeasuredWidth() > 0 && getMeasuredHeight() > 0) {
            final float scale = Math.min((float) getMeasuredWidth() / size.getWidth(), (float) getMeasuredHeight() / size.getHeight());
            surface.measure(MeasureSpec.makeMeasureSpec(Math.round(size.getWidth() * scale), MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(Math.round(size.getHeight() * scale), MeasureSpec.EXACTLY));
        }
    }

    @Override
    public void surfaceCreated(final SurfaceHolder holder) {
        display = holder;
        if (mediaPlayer != null) {
            mediaPlayer.setDisplay(holder);
        }
    }

    @Override
    public void surfaceChanged(final SurfaceHolder holder, final int format, final int width, final int height) {
    }

    @Override
    public void surfaceDestroyed(final SurfaceHolder holder) {
        display = null;
        if (mediaPlayer != null) {
            mediaPlayer.setDisplay(null);
        }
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
