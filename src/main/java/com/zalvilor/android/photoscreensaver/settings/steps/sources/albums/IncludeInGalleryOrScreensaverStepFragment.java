/*
 * Presents a settings step with two independent checkboxes that decide whether one account's
 * content appears in the screensaver and in the gallery. The account is loaded in init, and the
 * breadcrumb, description and icon getters read its provider's name and icon. Checkbox clicks
 * change only the in-memory account and mark it as changed. The account is written to the database
 * once, when the fragment is destroyed. getDescriptionForParent turns the two visibility flags
 * into one of four summary strings for the parent list.
 */
package com.zalvilor.android.photoscreensaver.settings.steps.sources.albums;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.os.Bundle;

import androidx.leanback.widget.GuidedAction;

import androidx.core.content.ContextCompat;

import com.zalvilor.android.photoscreensaver.R;
import com.zalvilor.android.photoscreensaver.db.dao.account.Account;
import com.zalvilor.android.photoscreensaver.ui.leanback.OnActionListener;
import com.zalvilor.android.photoscreensaver.ui.leanback.SecondStepFragment;

/**
 * T is the account's data type; the step never reads that data itself, only the account's
 * visibility flags and provider.
 */
public class IncludeInGalleryOrScreensaverStepFragment<T extends Account.Data> extends SecondStepFragment {

    protected Account<T> account;
    /**
     * Set by either checkbox listener and reset in onCreate; onDestroy saves the account only when
     * it is true, so opening and leaving the step without clicking writes nothing.
     */
    protected boolean hasChanged;

    public IncludeInGalleryOrScreensaverStepFragment() {
        super(R.string.pref_include_provider_in_gallery_title, R.string.pref_include_provider_in_gallery_summary);
    }

    @Override
    public String getBreadcrumb(final Activity activity) {
        maybeInit(activity);
        return account.getProvider().getName(activity);
    }

    @Override
    public String getDescription(final Activity activity) {
        maybeInit(activity);
        return activity.getString(R.string.pref_include_provider_in_gallery_summary, account.getProvider().getName(activity));
    }

    @Override
    public String getDescriptionForParent(Activity activity) {
        maybeInit(activity);
        final String name = account.getProvider().getName(activity);
        // Four cases: both flags true uses the _both string, exactly one true uses the _one string
        // with the place name (gallery or screensaver) as second argument, and neither uses the
        // _none string.
        if (isVisibleInGallery() && isVisibleInScreensaver()) {
            return activity.getString(R.string.pref_include_provider_in_gallery_summary_both, name);
        } else if (isVisibleInGallery()) {
            return activity.getString(R.string.pref_include_provider_in_gallery_summary_one, name, activity.getString(R.string.gallery));
        } else if (isVisibleInScreensaver()) {
            return activity.getString(R.string.pref_include_provider_in_gallery_summary_one, name, activity.getString(R.string.screensaver));
        } else {
            return activity.getString(R.string.pref_include_provider_in_gallery_summary_none, name);
        }
    }

    @Override
    public Drawable getIcon(final Activity activity) {
        maybeInit(activity);
        return ContextCompat.getDrawable(activity, account.getProvider().getIcon());
    }

    @Override
    protected void init() {
        // account is assigned before super.init(), so it is already set when the base
        // initialisation runs.
        this.account = getAccount();
        super.init();
    }

    protected boolean isVisibleInGallery() {
        return account.isVisibleInGallery();
    }

    protected boolean isVisibleInScreensaver() {
        return account.isVisibleInScreensaver();
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        hasChanged = false;
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onCreateActions(final Bundle savedInstanceState, final Activity context) {
        addAction(
                new GuidedAction.Builder(context)
                        .title(R.string.screensaver)
                        .checkSetId(-1)
                        .checked(isVisibleInScreensaver())
                        .build(),
                new OnActionListener<GuidedAction>() {
                    @Override
                    public void onButtonClicked(final GuidedAction action) {
                        hasChanged = true;
                        // Only the in-memory account changes here; saving waits for onDestroy.
                        setShowInScreensaver(action.isChecked());
                    }
                }
        );
        addAction(
                new GuidedAction.Builder(context)
                        .title(R.string.gallery)
                        .checkSetId(-1)
                        .checked(isVisibleInGallery())
                        .build(),
                new OnActionListener<GuidedAction>() {
                    @Override
                    public void onButtonClicked(final GuidedAction action) {
                        hasChanged = true;
                        setShowInGallery(action.isChecked());
                    }
                }
        );
    }

    @Override
    public void onDestroy() {
        if (hasChanged) {
            db.accounts().save(account);
        }
        super.onDestroy();
    }

    protected void setShowInGallery(boolean showInGallery) {
        account.setVisibleInGallery(showInGallery);
    }

    protected void setShowInScreensaver(boolean showInScreensaver) {
        account.setVisibleInScreensaver(showInScreensaver);
    }

}
