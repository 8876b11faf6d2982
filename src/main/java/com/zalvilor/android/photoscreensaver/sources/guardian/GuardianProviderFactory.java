/*
 * Factory that hands the app one Guardian photo provider for each Guardian account and supplies
 * the Guardian settings step.
 */
package com.zalvilor.android.photoscreensaver.sources.guardian;

import android.content.Context;

import com.zalvilor.android.photoscreensaver.db.Database;
import com.zalvilor.android.photoscreensaver.db.dao.account.Account;
import com.zalvilor.android.photoscreensaver.photos.provider.PhotoProvider;
import com.zalvilor.android.photoscreensaver.settings.SettingsHelper;
import com.zalvilor.android.photoscreensaver.sources.ProviderFactory;
import com.zalvilor.android.photoscreensaver.sources.guardian.data.GuardianAccountData;
import com.zalvilor.android.photoscreensaver.sources.guardian.settings.GuardianSourceStep;
import com.zalvilor.android.photoscreensaver.ui.leanback.SecondStepFragment;

import java.util.Collection;
import java.util.Collections;

public class GuardianProviderFactory extends ProviderFactory<GuardianAccountData> {

    @Override
    public Collection<PhotoProvider<GuardianAccountData>> getPhotoProviders(final Context context,
                                                                            final SettingsHelper settingsHelper,
                                                                            final Database db,
                                                                            final Account<GuardianAccountData> account) {
        // Returns a single-element set; each call builds a fresh provider, and the settings helper
        // goes unused.
        return Collections.singleton(new GuardianPhotoProvider(context, db, account));
    }

    @Override
    public SecondStepFragment getSettingsFragment() {
        // A new step object on every call, with no account attached here.
        return new GuardianSourceStep();
    }
}
