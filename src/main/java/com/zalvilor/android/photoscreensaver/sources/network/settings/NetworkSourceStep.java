/*
 * The top-level step for network sources. It puts an add-source step ahead of the actions the base
 * class adds, and builds a NetworkManageAccountStep bound to each account the base class asks
 * about.
 */
package com.zalvilor.android.photoscreensaver.sources.network.settings;

import android.app.Activity;
import android.os.Bundle;

import com.zalvilor.android.photoscreensaver.db.dao.account.Account;
import com.zalvilor.android.photoscreensaver.settings.steps.sources.AbstractManageAccountStep;
import com.zalvilor.android.photoscreensaver.settings.steps.sources.MultiAccountSourceStepFragment;
import com.zalvilor.android.photoscreensaver.sources.PhotoProviderType;
import com.zalvilor.android.photoscreensaver.sources.network.data.NetworkAccountData;
import com.zalvilor.android.photoscreensaver.ui.leanback.SecondStepFragment;

public class NetworkSourceStep extends MultiAccountSourceStepFragment<NetworkAccountData> {

    public NetworkSourceStep() {
        super(PhotoProviderType.NETWORK);
    }

    @Override
    protected AbstractManageAccountStep<NetworkAccountData> createManageAccountStep(final Account<NetworkAccountData> account) {
        // Each manage step gets its account through createWithAccount rather than through its
        // constructor.
        return SecondStepFragment.createWithAccount(new NetworkManageAccountStep(), account);
    }

    @Override
    protected void onCreateActions(final Bundle savedInstanceState, final Activity activity) {
        // Added before super.onCreateActions, so the add-source entry comes ahead of whatever the
        // base class adds.
        addStepAction(new NetworkAddSourceStep());
        super.onCreateActions(savedInstanceState, activity);
    }

}
