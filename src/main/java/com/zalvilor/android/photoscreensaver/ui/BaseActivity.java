/*
 * Base for the app's leanback activities. It adds guided-step fragments as the root content and
 * resolves colors on both old and new platform versions. On each resume it hides the system bars
 * on non-touch devices. It routes search requests to the photo search screen when search is
 * supported.
 */
package com.zalvilor.android.photoscreensaver.ui;

import android.os.Build;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.ColorRes;
import androidx.fragment.app.FragmentActivity;
import androidx.leanback.app.GuidedStepSupportFragment;

import com.zalvilor.android.photoscreensaver.search.PhotoSearchActivity;
import com.zalvilor.android.photoscreensaver.util.SearchUtil;
import com.zalvilor.android.photoscreensaver.util.android.DeviceUtil;
import com.zalvilor.android.photoscreensaver.util.android.DisplayUtil;

public abstract class BaseActivity extends FragmentActivity {

    /**
     * Sticky immersive mode hides the navigation and status bars. A swipe shows them only briefly
     * before they hide again.
     */
    private static final int TV_FLAGS = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                                                 | View.SYSTEM_UI_FLAG_FULLSCREEN
                                                 | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;


    protected void addFragment(final GuidedStepSupportFragment fragment) {
        GuidedStepSupportFragment.addAsRoot(this, fragment, android.R.id.content);
    }

    protected int getColorCompat(@ColorRes final int resId) {
        // Context.getColor exists from API 23; older versions fall back to the deprecated
        // Resources.getColor.
        if (Build.VERSION.SDK_INT >= 23) {
            return getColor(resId);
        } else {
            //noinspection deprecation
            return getResources().getColor(resId);
        }
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        // Runs before super.onCreate, and its return value is not used.
        DisplayUtil.getDisplayMode(getWindow());
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (!DeviceUtil.isTouch(this)) {
            // The system can drop these visibility flags while the activity is away, so they are
            // applied again on every resume, not only once.
            getWindow().getDecorView().setSystemUiVisibility(TV_FLAGS);
        }
    }

    @Override
    public boolean onSearchRequested() {
        // Returning true consumes the search key; false lets the platform treat the request as not
        // handled.
        if (SearchUtil.isSupportSearch(this)) {
            PhotoSearchActivity.start(this);
            return true;
        }
        return false;
    }
}
