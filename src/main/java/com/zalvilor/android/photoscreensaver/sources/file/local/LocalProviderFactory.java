/*
 * Supplies the local source's provider and settings step. Unlike the external factory, which makes
 * one provider per removable volume, each local account yields exactly one provider for its
 * configured folder.
 */
package com.zalvilor.android.photoscreensaver.sources.file.local;

import android.content.Context;

import com.zalvilor.android.photoscreensaver.db.Database;
import com.zalvilor.android.photoscreensaver.db.dao.account.Account;
import com.zalvilor.android.photoscreensaver.photos.provider.PhotoProvider;
import com.zalvilor.android.photoscreensaver.settings.SettingsHelper;
import com.zalvilor.android.photoscreensaver.sources.ProviderFactory;
import com.zalvilor.android.photoscreensaver.sources.file.local.data.LocalAccountData;
import com.zalvilor.android.photoscreensaver.sources.file.local.settings.LocalSourceStep;
import com.zalvilor.android.photoscreensaver.ui.leanback.SecondStepFragment;

import java.util.Collection;
import java.util.Collections;

public class LocalProviderFactory extends ProviderFactory<LocalAccountData> {

    @Override
    public Collection<PhotoProvider<LocalAccountData>> getPhotoProviders(final Context context, final SettingsHelper settings, final Database db, final Account<LocalAccountData> account) {
        // Collections.singleton returns an immutable one-element set, so callers must not add to
        // it or remove from it.
        return Collections.singleton(new LocalPhotoProvider(context, db, settings, account));
    }

    @Override
    public SecondStepFragment getSettingsFragment() {
        // A new settings step is created on each call, so nothing is shared between callers.
        return new LocalSourceStep();
    }
}
