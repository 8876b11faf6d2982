/*
 * Manage step for one local-folder account: it supplies LocalManageContentStep as its content
 * sub-step and shows the account's folder path as its description.
 */
package com.zalvilor.android.photoscreensaver.sources.file.local.settings;

import android.app.Activity;

import com.zalvilor.android.photoscreensaver.db.dao.account.Account;
import com.zalvilor.android.photoscreensaver.settings.steps.sources.AbstractManageAccountStep;
import com.zalvilor.android.photoscreensaver.settings.steps.sources.albums.ManageContentStep;
import com.zalvilor.android.photoscreensaver.sources.PhotoProviderType;
import com.zalvilor.android.photoscreensaver.sources.file.local.data.LocalAccountData;

import java.util.Optional;

public class LocalManageAccountStep extends AbstractManageAccountStep<LocalAccountData> {

    public LocalManageAccountStep() {
        super(PhotoProviderType.LOCAL);
    }

    @Override
    protected ManageContentStep createManageContentStepFragment() {
        return new LocalManageContentStep();
    }

    @Override
    public String getDescription(final Activity activity) {
        // The account field is read after maybeInit(activity); if it is still null, the
        // description is null.
        maybeInit(activity);
        final Account<LocalAccountData> localAccount = account;
        return Optional.ofNullable(localAccount)
                .map(a -> a.getData().getDir())
                .orElse(null);
    }
}
