/*
 * Settings step with two checkboxes that decide whether one photo account's photos appear in the
 * screensaver and in the gallery. Toggling either box updates the in-memory account and marks it
 * as changed. The account is saved to the database once, when the fragment is destroyed, and only
 * if a box was clicked. The icon, breadcrumb and descriptions are built from the account's
 * provider name and its current visibility flags.
 */
package com.zalvilor.android.photoscreensaver.settings.steps.sources.albums;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import androidx.core.content.ContextCompat;
import androidx.leanback.widget.GuidedAction;

import com.zalvilor.android.photoscreensaver.R;
import com.zalvilor.android.photoscreensaver.db.dao.account.Account;
import com.zalvilor.android.photoscreensaver.ui.leanback.OnActionListener;
import com.zalvilor.android.photoscreensaver.ui.leanback.SecondStepFragment;

public class IncludeInGalleryStepFragment extends SecondStepFragment {

    private Account<?> account;
    /**
     * Set by any checkbox click, even one that is later undone, and read in onDestroy to decide
     * whether to save.
     */
    private boolean hasChanged;

    public IncludeInGalleryStepFragment() {
        super(R.string.pref_include_provider_in_gallery_title, R.string.pref_include_provider_in_gallery_summary);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Cleared before super.onCreate runs, so a newly created fragment starts with no pending
        // save.
        hasChanged = false;
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void init() {
        account = getAccount();
        super.init();
    }

    @Override
    public Drawable getIcon(Activity context) {
        maybeInit(context);
        // maybeInit is called before account is read; getDescriptionForParent does not call it and
        // relies on account already being set.
        return ContextCompat.getDrawable(context, account.getProvider().getIcon());
    }

    @Override
    public String getBreadcrumb(Activity context) {
        maybeInit(context);
        return account.getProvider().getName(context);
    }

    @Override
    protected void onCreateActions(Bundle savedInstanceState, Activity context) {
        addAction(new GuidedAction.Builder(context)
                .title(R.string.screensaver)
                .checkSetId(-1)
                .checked(account.isVisibleInScreensaver())
                .build(), new OnActionListener<GuidedAction>() {
            @Override
            public void onButtonClicked(GuidedAction action) {
                hasChanged = true;
                account.setVisibleInScreensaver(action.isChecked());
            }
        });

        addAction(new GuidedAction.Builder(context)
                .title(R.string.gallery)
                .checkSetId(-1)
                .checked(account.isVisibleInGallery())
                .build(), new OnActionListener<GuidedAction>() {
            @Override
            public void onButtonClicked(GuidedAction action) {
                hasChanged = true;
                account.setVisibleInGallery(action.isChecked());
            }
        });
    }

    @Override
    public String getDescriptionForParent(Activity context) {
        final String name = account.getProvider().getName(context);
        // Four cases, each with its own summary string: both flags on, gallery only, screensaver
        // only, or neither.
        if (account.isVisibleInGallery() && account.isVisibleInScreensaver()) {
            return context.getString(R.string.pref_include_provider_in_gallery_summary_both, name);
        }
        if (account.isVisibleInGallery()) {
            return context.getString(R.string.pref_include_provider_in_gallery_summary_one, name, context.getString(R.string.gallery));
        }
        if (account.isVisibleInScreensaver()) {
            return context.getString(R.string.pref_include_provider_in_gallery_summary_one, name, context.getString(R.string.screensaver));
        }
        return context.getString(R.string.pref_include_provider_in_gallery_summary_none, name);
    }

    @Override
    public void onDestroy() {
        // Saving here writes both flags in a single database call, however many times the boxes
        // were toggled.
        if (hasChanged) {
            db.accounts().save(account);
        }
        super.onDestroy();
    }

    @Override
    public String getDescription(Activity context) {
        maybeInit(context);
        return context.getString(R.string.pref_include_provider_in_gallery_summary, account.getProvider().getName(context));
    }
}
