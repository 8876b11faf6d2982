/*
 * Classifies key codes from remotes, keyboards and media keys into navigation and playback
 * actions. Each predicate is a membership test on a fixed immutable set. The sets can overlap, so
 * one key may match several predicates.
 */
package com.zalvilor.android.photoscreensaver.util.android;

import android.view.KeyEvent;

import com.google.common.collect.ImmutableSet;

import java.util.Set;

public class KeyCodeUtil {

    /**
     * Left and right also cover the rewind, previous, fast-forward and next media keys, so track
     * skipping shares the navigation checks.
     */
    private static final Set<Integer> KEY_LEFT = ImmutableSet.of(KeyEvent.KEYCODE_DPAD_LEFT, KeyEvent.KEYCODE_MEDIA_REWIND, KeyEvent.KEYCODE_MEDIA_PREVIOUS);
    private static final Set<Integer> KEY_RIGHT = ImmutableSet.of(KeyEvent.KEYCODE_DPAD_RIGHT, KeyEvent.KEYCODE_MEDIA_FAST_FORWARD, KeyEvent.KEYCODE_MEDIA_NEXT);
    private static final Set<Integer> KEY_UP = ImmutableSet.of(KeyEvent.KEYCODE_DPAD_UP, KeyEvent.KEYCODE_SOFT_LEFT);
    private static final Set<Integer> KEY_DOWN = ImmutableSet.of(KeyEvent.KEYCODE_DPAD_DOWN, KeyEvent.KEYCODE_UNKNOWN);
    private static final Set<Integer> KEY_ENTER = ImmutableSet.of(KeyEvent.KEYCODE_DPAD_CENTER, KeyEvent.KEYCODE_ENTER);

    /**
     * KEYCODE_MEDIA_PLAY_PAUSE and KEYCODE_P appear in both PLAY and PAUSE, so isPlay and isPause
     * both return true for them. Which action results depends on which check a caller makes first.
     */
    private static final Set<Integer> PLAY = ImmutableSet.of(KeyEvent.KEYCODE_MEDIA_PLAY, KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE,
            KeyEvent.KEYCODE_P);
    private static final Set<Integer> PAUSE = ImmutableSet.of(KeyEvent.KEYCODE_MEDIA_STOP, KeyEvent.KEYCODE_MEDIA_PAUSE,
            KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE, KeyEvent.KEYCODE_P);
    private static final Set<Integer> MUTE = ImmutableSet.of(KeyEvent.KEYCODE_VOLUME_MUTE, KeyEvent.KEYCODE_MUTE);

    public static boolean isDown(final int keyCode) {
        return KEY_DOWN.contains(keyCode);
    }

    public static boolean isEnter(final int keyCode) {
        return KEY_ENTER.contains(keyCode);
    }

    public static boolean isLeft(final int keyCode) {
        return KEY_LEFT.contains(keyCode);
    }

    public static boolean isMute(final int keyCode) {
        return MUTE.contains(keyCode);
    }

    public static boolean isPause(final int keyCode) {
        return PAUSE.contains(keyCode);
    }

    public static boolean isPlay(final int keyCode) {
        return PLAY.contains(keyCode);
    }

    public static boolean isRight(final int keyCode) {
        return KEY_RIGHT.contains(keyCode);
    }

    public static boolean isUp(final int keyCode) {
        return KEY_UP.contains(keyCode);
    }

}
