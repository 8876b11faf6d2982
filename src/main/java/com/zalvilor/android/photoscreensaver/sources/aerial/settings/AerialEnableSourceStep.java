/*
 * Supplies the two Aerial-specific pieces the shared enable-source step needs: how to build a new
 * Aerial account and how to find the stored one.
 */
package com.zalvilor.android.photoscreensaver.sources.aerial.settings;

import com.zalvilor.android.photoscreensaver.db.dao.account.Account;
import com.zalvilor.android.photoscreensaver.settings.steps.sources.AbstractEnableSourceStep;
import com.zalvilor.android.photoscreensaver.sources.PhotoProviderType;
import com.zalvilor.android.photoscreensaver.sources.aerial.data.AerialAccountData;

import java.util.Optional;

public class AerialEnableSourceStep extends AbstractEnableSourceStep<AerialAccountData> {

    public AerialEnableSourceStep() {
        super(PhotoProviderType.AERIAL);
    }

    @Override
    protected Account<AerialAccountData> createAccount() {
        return AerialAccountData.create(context, new AerialAccountData());
    }

    @Override
    protected Optional<Account<AerialAccountData>> getCurrentAccount() {
        // Key combines the provider type with the same constant id that AerialAccountData.toId
        // returns, so no per-user value is involved in the lookup.
        return db.accounts().get(Account.makeId(type, AerialAccountData.ID), AerialAccountData.class);
    }
}
