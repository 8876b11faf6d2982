/*
 * Top-level settings entry for the fanart source, bound to the fanart provider type and the Kodi
 * account data ID. Its actions put the Kodi enable step ahead of the inherited single-account
 * actions, and its management step adds the per-album limit.
 */
package com.zalvilor.android.photoscreensaver.sources.fanart.settings;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.os.Bundle;

import com.zalvilor.android.photoscreensaver.R;
import com.zalvilor.android.photoscreensaver.settings.steps.sources.SingleAccountSourceStepFragment;
import com.zalvilor.android.photoscreensaver.settings.steps.sources.albums.ManageContentStep;
import com.zalvilor.android.photoscreensaver.sources.PhotoProviderType;
import com.zalvilor.android.photoscreensaver.sources.fanart.data.FanartAccountData;
import com.zalvilor.android.photoscreensaver.sources.fanart.data.KodiFanartAccountData;

public class FanartSourceStep extends SingleAccountSourceStepFragment<FanartAccountData> {

    public FanartSourceStep() {
        super(PhotoProviderType.FANART, KodiFanartAccountData.ID);
    }

    @Override
    protected ManageContentStep createManageContentStepFragment() {
        return new FanartManageContentStep();
    }

    @Override
    public Drawable getIcon(final Activity activity) {
        // Both icon getters run maybeInit with the activity before loading a drawable; the entry's
        // own icon differs from the one shown for it in the parent list.
        maybeInit(activity);
        return activity.getDrawable(R.drawable.ic_tmdb);
    }

    @Override
    protected Drawable getIconForParent(final Activity activity) {
        maybeInit(activity);
        return activity.getDrawable(R.drawable.ic_tv);
    }

    @Override
    protected void onCreateActions(final Bundle savedInstanceState, final Activity activity) {
        // Added before calling super, so the enable step precedes the inherited actions.
        addStepAction(new FanartEnableKodiSourceStep());

        super.onCreateActions(savedInstanceState, activity);
    }
}
