/*
 * Shows the artist and track announced by music player broadcasts in a given view group, and hides
 * the group when nothing is playing. start registers this receiver for the play-state and metadata
 * actions listed here. onReceive then decides visibility and fills the two text views, and destroy
 * unregisters the receiver. The group starts hidden and stays so until a broadcast makes it
 * visible.
 */
package com.zalvilor.android.photoscreensaver.music;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zalvilor.android.photoscreensaver.R;
import com.google.common.base.Strings;
import com.google.common.collect.ImmutableSet;

import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class MusicListener extends BroadcastReceiver {

    private static final Logger LOG = LoggerFactory.getLogger(MusicListener.class);

    /**
     * Intent extra keys read from the broadcasts.
     */
    private static final String TRACK = "track";
    private static final String ARTIST = "artist";
    private static final String PLAYING = "playing";

    /**
     * Width given to TextUtils.ellipsize, measured with each view's text paint; longer text is cut
     * with an ellipsis at the end.
     */
    private static final float MAX_WIDTH = 500f;

    /**
     * Actions used only for their playing flag.
     */
    private static final Set<String> PLAY_PAUSE_INTENTS = ImmutableSet.of(
            "com.spotify.music.playbackstatechanged",
            "com.android.music.playstatechanged"
    );

    /**
     * Actions expected to carry artist and track extras; both sets go into the one filter built by
     * createIntentFilter.
     */
    private static final Set<String> METADATA_INTENTS = ImmutableSet.of(
            "com.android.music.metachanged",
            "fm.last.android.metachanged",
            "com.sec.android.app.music.metachanged",
            "com.nullsoft.winamp.metachanged",
            "com.amazon.mp3.metachanged",
            "com.miui.player.metachanged",
            "com.real.IMP.metachanged",
            "com.sonyericsson.music.metachanged",
            "com.rdio.android.metachanged",
            "com.andrew.apollo.metachanged",
            "com.spotify.music.metadatachanged",
            "com.spotify.mobile.android.metadatachanged"
    );

    private final Context context;
    private final View view;
    private final TextView artistView;
    private final TextView songView;

    public MusicListener(final Context context, final ViewGroup view) {
        this.context = context;
        this.view = view;

        view.setVisibility(View.GONE);
        artistView = view.findViewById(R.id.music_artist);
        songView = view.findViewById(R.id.music_song);
    }

    private static IntentFilter createIntentFilter() {
        final IntentFilter intentFilter = new IntentFilter();
        for (String action : PLAY_PAUSE_INTENTS) {
            intentFilter.addAction(action);
        }
        for (String action : METADATA_INTENTS) {
            intentFilter.addAction(action);
        }

        return intentFilter;
    }

    private void updateInformation(final String artist, final String track) {
        // onReceive only calls this with a non-empty artist; track may be missing, so it is turned
        // into an empty string.
        artistView.setText(TextUtils.ellipsize(artist, artistView.getPaint(), MAX_WIDTH, TextUtils.TruncateAt.END));
        songView.setText(TextUtils.ellipsize(Strings.nullToEmpty(track), songView.getPaint(), MAX_WIDTH, TextUtils.TruncateAt.END));
    }

    public void destroy() {
        // unregisterReceiver throws IllegalArgumentException when the receiver is not registered,
        // so calling destroy before start, or twice, does no harm.
        try {
            context.unregisterReceiver(this);
        } catch (IllegalArgumentException e) {
            // Receiver not registered
        }
    }

    @Override
    public void onReceive(final Context context, final Intent intent) {
        LOG.debug("Received intent for music: {}", intent.getAction());
        // The group stays hidden unless a branch below shows it.
        boolean visible = false;

        if (PLAY_PAUSE_INTENTS.contains(intent.getAction())) {
            // A play-state broadcast without the playing extra hides the group.
            visible = intent.getBooleanExtra(PLAYING, false);
        } else if (METADATA_INTENTS.contains(intent.getAction())) {
            final String artist = intent.getStringExtra(ARTIST);
            final String track = intent.getStringExtra(TRACK);

            // Text is updated only when there is an artist; otherwise the old text stays and the
            // group is hidden.
            visible = !Strings.isNullOrEmpty(artist);
            if (visible) updateInformation(artist, track);

            LOG.debug("Received metachanged intent, artist={}, track={}, visible={}, extras={}", artist, track, visible, intent.getExtras());
        }

        // When present, the playing extra overrides both branches. For example, a metadata
        // broadcast with artist "A" and playing=false updates the text but hides the group. The
        // default true is never used, because hasExtra is checked first.
        if (intent.hasExtra(PLAYING)) {
            visible = intent.getBooleanExtra(PLAYING, true);
            LOG.debug("The isPlaying flag was set to: {}", visible);
        }

        view.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    public void start() {
        LOG.debug("Registered listener for music");
        // The filter is rebuilt from the two action sets on each call.
        context.registerReceiver(this, createIntentFilter());
    }
}
