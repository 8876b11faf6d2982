/*
 * Empty account payload for the NASA source: create wraps an instance in an Account of type NASA,
 * and toId returns the shared null ID.
 */
package com.zalvilor.android.photoscreensaver.sources.nasa.data;

import android.content.Context;

import com.zalvilor.android.photoscreensaver.db.dao.account.Account;
import com.zalvilor.android.photoscreensaver.sources.PhotoProviderType;

public class NasaAccountData implements Account.Data {

  public static Account<NasaAccountData> create(final Context context, final NasaAccountData data) {
    final PhotoProviderType type = PhotoProviderType.NASA;
    // The two flags are passed in the opposite order from the Guardian account's create call.
    return Account.create(type, type.getName(context), data, true, false);
  }

  /**
   * Null, so toId gives the same value for every NASA account payload.
   */
  public static final String ID = null;

  @Override
  public String toId() {
    return ID;
  }
}
