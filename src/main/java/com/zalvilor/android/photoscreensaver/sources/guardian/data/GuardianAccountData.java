/*
 * Empty account payload for the Guardian source: create wraps an instance in an Account of type
 * GUARDIAN named by the provider's display name, and toId returns the shared ID.
 */
package com.zalvilor.android.photoscreensaver.sources.guardian.data;

import android.content.Context;

import com.zalvilor.android.photoscreensaver.db.dao.account.Account;
import com.zalvilor.android.photoscreensaver.sources.PhotoProviderType;

public class GuardianAccountData implements Account.Data {

  /**
   * Null, so toId gives the same value for every instance, and both Guardian settings steps pass
   * it when building or finding the account.
   */
  public static final String ID = null;

  public static Account<GuardianAccountData> create(Context context, GuardianAccountData data) {
    final PhotoProviderType type = PhotoProviderType.GUARDIAN;
    return Account.create(type, type.getName(context), data, false, true);
  }

  @Override
  public String toId() {
    return ID;
  }
}
