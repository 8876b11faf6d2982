/*
 * Shows a leanback settings step with debug details: a switch for the debug-information setting, a
 * link into the cache settings step, and read-only rows for database size, Android version, app
 * version, display size, device model and the purchase state of each item. init creates the
 * PhotoCache and fetches the purchase helper, onCreateActions reads the database and that helper
 * to build the rows, and onDestroy closes the cache. onCreateActions depends on init having set
 * purchases first, because the purchase loop calls it.
 */
package com.zalvilor.android.photoscreensaver.settings.steps;

import android.app.Activity;
import android.os.Build;
import android.os.Bundle;

import androidx.leanback.widget.GuidedAction;

import com.zalvilor.android.photoscreensaver.PhotoScreensaverApplication;
import com.zalvilor.android.photoscreensaver.R;
import com.zalvilor.android.photoscreensaver.photos.cache.PhotoCache;
import com.zalvilor.android.photoscreensaver.purchases.Item;
import com.zalvilor.android.photoscreensaver.purchases.PurchaseHelper;
import com.zalvilor.android.photoscreensaver.settings.Setting;
import com.zalvilor.android.photoscreensaver.settings.steps.cache.CacheStepFragment;
import com.zalvilor.android.photoscreensaver.ui.leanback.SecondStepFragment;
import com.zalvilor.android.photoscreensaver.ui.leanback.selection.SettingEnumStepFragment;
import com.zalvilor.android.photoscreensaver.util.android.DeviceUtil;
import com.zalvilor.android.photoscreensaver.util.android.DisplayMode;
import com.zalvilor.android.photoscreensaver.util.android.DisplayUtil;
import com.zalvilor.android.photoscreensaver.util.io.FileUtil;

import com.jaredrummler.android.device.DeviceName;

public class DebugStepFragment extends SecondStepFragment {
    /**
     * Opened in init and closed in onDestroy, so its lifetime matches the fragment's.
     */
    private PhotoCache cache;
    private PurchaseHelper purchases;

    public DebugStepFragment() {
        super(R.string.pref_debug_title, R.string.pref_debug_summary_extended, R.string.pref_title);
    }

    /**
     * Adds a row marked info-only, so it displays text and is not an input. Multiline lets long
     * values such as device names wrap instead of being cut off.
     */
    private void addText(final String title, final String description) {
        addAction(new GuidedAction.Builder(context).title(title).description(description).multilineDescription(true).infoOnly(true).build());
    }

    /**
     * The parent list gets the short summary, while the constructor passes the extended summary
     * for this step's own screen.
     */
    @Override
    public String getDescriptionForParent(final Activity activity) {
        return activity.getString(R.string.pref_debug_summary);
    }

    @Override
    protected void init() {
        cache = new PhotoCache(context, db, monitoring);
        purchases = PhotoScreensaverApplication.getPurchases(context);
    }

    @Override
    protected void onCreateActions(final Bundle savedInstanceState, final Activity activity) {
        // Only these first two entries lead to further steps; every row added through addText can
        // only be read.
        addStepAction(SettingEnumStepFragment.createForBoolean(R.string.pref_debug_title, Setting.SHOW_DEBUG_INFORMATION));
        addStepAction(new CacheStepFragment());
        // The raw byte count is turned into readable text by FileUtil.readableFileSize before it
        // is put into the summary template.
        final long sizeInBytes = db.sizeInBytes();
        addText(getString(R.string.pref_database_title), getString(R.string.pref_database_summary, FileUtil.readableFileSize(sizeInBytes)));
        addText(getString(R.string.pref_debug_android_version_title), getString(R.string.pref_debug_android_version_summary, DeviceUtil.getAndroidVersionName(), Build.VERSION.SDK_INT));
        addText(getString(R.string.pref_debug_app_version_title), getString(R.string.pref_debug_app_version_summary, "v27633349", 27633349));
        // Reads the display mode from the hosting activity's window, so it needs the fragment to
        // be attached to an activity.
        final DisplayMode displayMode = DisplayUtil.getDisplayMode(getActivity().getWindow());
        addText(getString(R.string.pref_debug_display_mode_title), displayMode.getPhysicalSize().toString());
        final String deviceModel = DeviceName.getDeviceName();
        addText(getString(R.string.pref_debug_device_model_title), getString(R.string.pref_debug_device_model_summary, deviceModel));

        // Adds one row for each Item constant, titled with the item's own title resource and
        // showing yes or no from the purchase helper.
        for (final Item item : Item.values()) {
            final boolean purchased = purchases.isPurchased(item);
            addText(getString(R.string.pref_debug_paid_for_title, getString(item.getTitleResId())), getString(purchased ? R.string.yes : R.string.no));
        }
    }

    @Override
    public void onDestroy() {
        // The cache is closed before the base teardown runs.
        cache.close();
        super.onDestroy();
    }
}
