/*
 * Shows every feature as an independent checkbox, sorted by title, and keeps the account's feature
 * choices in memory until the step is destroyed. init loads the stored account data, or a default
 * with no features and 100, so the checkboxes can start in the right state. Each click adds or
 * removes one feature and sets hasChanged. onDestroy writes only when something changed: an empty
 * feature set deletes the account and cleans the database, otherwise the account is saved, its
 * photo download is started and a login is logged. getTitle and getDescription both call maybeInit
 * before returning.
 */
package com.zalvilor.android.photoscreensaver.sources.fivehundredpx.settings;

import android.app.Activity;
import android.os.Bundle;
import androidx.leanback.widget.GuidedAction;

import com.zalvilor.android.photoscreensaver.R;
import com.zalvilor.android.photoscreensaver.db.dao.account.Account;
import com.zalvilor.android.photoscreensaver.logging.Events;
import com.zalvilor.android.photoscreensaver.photos.downloader.PhotoDownloadService;
import com.zalvilor.android.photoscreensaver.sources.PhotoProviderType;
import com.zalvilor.android.photoscreensaver.sources.fivehundredpx.client.constants.Feature;
import com.zalvilor.android.photoscreensaver.sources.fivehundredpx.data.FiveHundredPxAccountData;
import com.zalvilor.android.photoscreensaver.ui.leanback.OnActionListener;
import com.zalvilor.android.photoscreensaver.ui.leanback.SecondStepFragment;
import com.google.common.collect.Ordering;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Optional;

public class FiveHundredPxChooseFeaturesStep extends SecondStepFragment {

    /**
     * Built once when the class loads; this order decides the order of the checkbox actions.
     */
    private static final List<Feature> FEATURES;

    static {
        FEATURES = new Ordering<Feature>() {
            @Override
            public int compare(final Feature f1, final Feature f2) {
                // String.compareTo is case-sensitive, so uppercase sorts before lowercase: "Zoo"
                // comes before "apple".
                return f1.getTitle().compareTo(f2.getTitle());
            }
        }.sortedCopy(Arrays.asList(Feature.values()));
    }

    /**
     * Shared by init, the click listeners and onDestroy; all edits go to this object and nothing
     * is stored until onDestroy.
     */
    private FiveHundredPxAccountData data;
    /**
     * Reset in onCreate and set by any click, even one that is later undone, so toggling a box
     * twice still causes a write.
     */
    private boolean hasChanged;

    public FiveHundredPxChooseFeaturesStep() {
        super(0, 0, 0, PhotoProviderType.FIVE_HUNDRED_PX.getIcon());
    }

    @Override
    protected String getDescription(final Activity activity) {
        maybeInit(activity);
        return PhotoProviderType.FIVE_HUNDRED_PX.getDescription(activity);
    }

    @Override
    public String getDescriptionForParent(final Activity activity) {
        return activity.getString(R.string.source_fivehundredpx_description);
    }

    @Override
    protected String getTitle(final Activity activity) {
        maybeInit(activity);
        return PhotoProviderType.FIVE_HUNDRED_PX.getTitle(activity);
    }

    @Override
    protected void init() {
        final Optional<Account<FiveHundredPxAccountData>> account = db.accounts().get(Account.makeId(PhotoProviderType.FIVE_HUNDRED_PX, FiveHundredPxAccountData.ID), FiveHundredPxAccountData.class);
        // With no stored account, the step starts with an empty feature set, so every checkbox
        // starts unchecked; data is assigned before super.init runs.
        data = account.isPresent() ? account.get().getData() : new FiveHundredPxAccountData(Collections.<Feature>emptySet(), 100);
        super.init();
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        // Cleared before super.onCreate so a reused fragment does not carry over an earlier
        // change.
        hasChanged = false;
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onCreateActions(final Bundle savedInstanceState, final Activity activity) {
        for (final Feature feature : FEATURES) {
            // checkSetId(-1) is Leanback's checkbox set id, so each feature toggles on its own
            // rather than as a radio group.
            addAction(new GuidedAction.Builder(activity)
                .title(feature.getTitle())
                .checkSetId(-1)
                .checked(data.getFeatures().contains(feature))
                .build(), new OnActionListener<GuidedAction>() {
                @Override
                public void onButtonClicked(final GuidedAction item) {
                    // The item's checked state decides the edit: checked adds the feature,
                    // unchecked removes it.
                    if (item.isChecked()) {
                        data.addFeature(feature);
                    } else {
                        data.removeFeature(feature);
                    }
                    hasChanged = true;
                }
            });
        }
    }

    @Override
    public void onDestroy() {
        if (hasChanged) {
            // The account is built from the edited data in both branches, so the same account is
            // deleted or saved.
            final Account<FiveHundredPxAccountData> account = FiveHundredPxAccountData.create(context, data);
            if (data.getFeatures().isEmpty()) { // Remove it altogether if no features.
                db.accounts().delete(account);
                db.clean();
            } else {
                db.accounts().save(account);
                // The download is limited to this account through a one-element set.
                PhotoDownloadService.start(context, true, Collections.singleton(account), false);
                Events.logLogin(PhotoProviderType.FIVE_HUNDRED_PX, true);
            }
        }
        // Runs after the database writes above.
        super.onDestroy();
    }
}
