/*
 * Factory for the NASA source: for a given account it returns one NasaPhotoProvider, and it
 * supplies NasaSourceStep as the settings screen.
 */
package com.zalvilor.android.photoscreensaver.sources.nasa;

import android.content.Context;

import com.zalvilor.android.photoscreensaver.db.Database;
import com.zalvilor.android.photoscreensaver.db.dao.account.Account;
import com.zalvilor.android.photoscreensaver.photos.provider.PhotoProvider;
import com.zalvilor.android.photoscreensaver.settings.SettingsHelper;
import com.zalvilor.android.photoscreensaver.sources.ProviderFactory;
import com.zalvilor.android.photoscreensaver.sources.nasa.data.NasaAccountData;
import com.zalvilor.android.photoscreensaver.sources.nasa.settings.NasaSourceStep;
import com.zalvilor.android.photoscreensaver.ui.leanback.SecondStepFragment;

import java.util.Collection;
import java.util.Collections;

public class NasaProviderFactory extends ProviderFactory<NasaAccountData> {

  @Override
  public Collection<PhotoProvider<NasaAccountData>> getPhotoProviders(final Context context, final SettingsHelper settings, final Database db, final Account<NasaAccountData> data) {
    // The settings helper is not used; each call makes a new provider, so each one downloads and
    // caches its own feed.
    return Collections.singleton(new NasaPhotoProvider(context, db, data));
  }

  @Override
  public SecondStepFragment getSettingsFragment() {
    // Returns a new fragment on every call.
    return new NasaSourceStep();
  }

}
