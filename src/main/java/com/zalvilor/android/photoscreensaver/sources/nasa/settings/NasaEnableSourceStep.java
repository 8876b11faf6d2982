/*
 * Supplies the settings action that turns on the NASA photo source: it creates a new NASA account
 * when asked and looks up the stored one, using the context, database and provider type inherited
 * from the base step.
 */
package com.zalvilor.android.photoscreensaver.sources.nasa.settings;

import android.app.Activity;

import com.zalvilor.android.photoscreensaver.R;
import com.zalvilor.android.photoscreensaver.db.dao.account.Account;
import com.zalvilor.android.photoscreensaver.settings.steps.sources.AbstractEnableSourceStep;
import com.zalvilor.android.photoscreensaver.sources.PhotoProviderType;
import com.zalvilor.android.photoscreensaver.sources.nasa.data.NasaAccountData;

import java.util.Optional;

public class NasaEnableSourceStep extends AbstractEnableSourceStep<NasaAccountData> {

    public NasaEnableSourceStep() {
        super(PhotoProviderType.NASA);
    }

    @Override
    protected Account<NasaAccountData> createAccount() {
        // The new account is built from a default-constructed NasaAccountData, with no values
        // taken from the user here.
        return NasaAccountData.create(context, new NasaAccountData());
    }

    @Override
    protected Optional<Account<NasaAccountData>> getCurrentAccount() {
        // The id combines the provider type with the constant NasaAccountData.ID, so every call
        // looks up the same record; an empty Optional means no NASA account is stored.
        return db.accounts().get(Account.makeId(type, NasaAccountData.ID),
            NasaAccountData.class);
    }

    @Override
    public String getTitle(final Activity activity) {
        return activity.getString(R.string.source_nasa_title_photo_a_day);
    }

}
