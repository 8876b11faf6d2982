package com.zalvilor.android.photoscreensaver.start;

import android.app.Activity;
import android.content.Intent;
import java.io.IOException;
import java.io.UncheckedIOException;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;

/**
 * A TV's activity hands back the result that it holds when it finishes: Android sends it with
 * finish(), and a result set later is not sent. Robolectric's shadow keeps the last one set.
 */
@Implements(Activity.class)
public class TvActivity extends ShadowActivity {
    /** Told as an activity finishes, before its windows close. */
    static Finishing finishing = () -> { };

    private boolean sent;
    private int sentCode;
    private Intent sentIntent;

    /** What the start does as an activity finishes. */
    interface Finishing {
        void run() throws IOException;
    }

    @Implementation
    @Override
    protected void finish() {
        if (!sent) {
            sent = true;
            sentCode = super.getResultCode();
            sentIntent = super.getResultIntent();
            try {
                finishing.run();
            } catch (final IOException e) {
                throw new UncheckedIOException(e);
            }
        }
        super.finish();
    }

    @Override
    public int getResultCode() {
        return sent ? sentCode : super.getResultCode();
    }

    @Override
    public Intent getResultIntent() {
        return sent ? sentIntent : super.getResultIntent();
    }
}
