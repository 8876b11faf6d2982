/*
 * Settings action that gives its base step the two Guardian-specific hooks: how to build a new
 * Guardian account and how to look up the stored one. context, db and type are not declared here
 * and come from the base class, with type set to GUARDIAN by the constructor.
 */
package com.zalvilor.android.photoscreensaver.sources.guardian.settings;

import com.zalvilor.android.photoscreensaver.db.dao.account.Account;
import com.zalvilor.android.photoscreensaver.settings.steps.sources.AbstractEnableSourceStep;
import com.zalvilor.android.photoscreensaver.sources.PhotoProviderType;
import com.zalvilor.android.photoscreensaver.sources.guardian.data.GuardianAccountData;

import java.util.Optional;

public class GuardianEnableSourceStep extends AbstractEnableSourceStep<GuardianAccountData> {

  public GuardianEnableSourceStep() {
    super(PhotoProviderType.GUARDIAN);
  }

  @Override
  protected Account<GuardianAccountData> createAccount() {
    // Each call builds a new account around an empty payload; the account holds no Guardian
    // settings.
    return GuardianAccountData.create(context, new GuardianAccountData());
  }

  @Override
  protected Optional<Account<GuardianAccountData>> getCurrentAccount() {
    // The key pairs the provider type with the null ID, the same pair GuardianSourceStep is
    // constructed with.
    return db.accounts().get(Account.makeId(type, GuardianAccountData.ID), GuardianAccountData.class);
  }
}
