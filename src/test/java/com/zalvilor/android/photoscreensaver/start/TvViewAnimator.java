package com.zalvilor.android.photoscreensaver.start;

import android.widget.ViewAnimator;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowViewGroup;

/**
 * A TV's ViewAnimator plays its in and out animations: in place of Robolectric's default shadow,
 * which only switches the children's visibility, the framework's own code runs.
 */
@Implements(ViewAnimator.class)
public class TvViewAnimator extends ShadowViewGroup {
}
