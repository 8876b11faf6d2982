// Stand-in for ExoMedia 4.x (com.devbrackets.android:exomedia), not the real library: only the
// members this app calls.
package com.devbrackets.android.exomedia.util;

import android.os.Handler;
import android.os.Looper;

/**
 * Calls its listener again and again, every {@link #REPEAT_DELAY_MS} ms, between start() and
 * stop(). The calls run on the thread that started it (when built with true and that thread has a
 * looper), else on the main thread.
 */
public class Repeater {

    private static final long REPEAT_DELAY_MS = 33;

    private final boolean processOnStartingThread;
    private volatile RepeatListener listener;
    private Handler handler;
    private boolean repeating;

    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            final RepeatListener current = listener;
            if (current != null) {
                current.onRepeat();
            }
            synchronized (Repeater.this) {
                if (repeating) {
                    handler.postDelayed(this, REPEAT_DELAY_MS);
                }
            }
        }
    };

    public Repeater(final boolean processOnStartingThread) {
        this.processOnStartingThread = processOnStartingThread;
    }

    public void setRepeatListener(final RepeatListener listener) {
        this.listener = listener;
    }

    public synchronized void start() {
        if (repeating) {
            return;
        }
        final Looper looper = processOnStartingThread && Looper.myLooper() != null
                ? Looper.myLooper() : Looper.getMainLooper();
        handler = new Handler(looper);
        repeating = true;
        handler.postDelayed(tick, REPEAT_DELAY_MS);
    }

    public synchronized void stop() {
        repeating = false;
        if (handler != null) {
            handler.removeCallbacks(tick);
        }
    }

    public interface RepeatListener {

        void onRepeat();
    }
}
