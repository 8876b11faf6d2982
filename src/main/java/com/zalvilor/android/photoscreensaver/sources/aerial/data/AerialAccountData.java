/*
 * Represents an Aerial account, which holds no per-user data. Every instance therefore shares one
 * constant id, and create wraps the data in an Account under the Aerial provider type and that
 * type's localized name.
 */
package com.zalvilor.android.photoscreensaver.sources.aerial.data;

import android.content.Context;

import com.zalvilor.android.photoscreensaver.db.dao.account.Account;
import com.zalvilor.android.photoscreensaver.sources.PhotoProviderType;

public class AerialAccountData implements Account.Data {

    /**
     * Constant id returned by toId for every Aerial account; other classes pass it when building
     * the account key.
     */
    public static final String ID = null;

    public static Account<AerialAccountData> create(Context context, AerialAccountData accountData) {
        return Account.create(
                PhotoProviderType.AERIAL,
                PhotoProviderType.AERIAL.getName(context),
                accountData,
                false, true);
    }

    @Override
    public String toId() {
        return ID;
    }
}
