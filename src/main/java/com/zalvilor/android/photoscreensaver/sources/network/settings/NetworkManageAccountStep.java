/*
 * The management screen for one saved network account. It supplies NetworkManageContentStep as its
 * content step and uses the account's folder path as its description.
 */
package com.zalvilor.android.photoscreensaver.sources.network.settings;

import android.app.Activity;

import com.zalvilor.android.photoscreensaver.db.dao.account.Account;
import com.zalvilor.android.photoscreensaver.settings.steps.sources.AbstractManageAccountStep;
import com.zalvilor.android.photoscreensaver.settings.steps.sources.albums.ManageContentStep;
import com.zalvilor.android.photoscreensaver.sources.PhotoProviderType;
import com.zalvilor.android.photoscreensaver.sources.network.data.NetworkAccountData;

public class NetworkManageAccountStep extends AbstractManageAccountStep<NetworkAccountData> {

    public NetworkManageAccountStep() {
        super(PhotoProviderType.NETWORK);
    }

    @Override
    protected ManageContentStep createManageContentStepFragment() {
        return new NetworkManageContentStep();
    }

    @Override
    public String getDescription(final Activity activity) {
        maybeInit(activity);
        // The field is copied once so the null check and the read use the same value. With no
        // account, the description is null.
        final Account<NetworkAccountData> account = this.account;
        return account == null ? null : account.getData().getPath();
    }
}
