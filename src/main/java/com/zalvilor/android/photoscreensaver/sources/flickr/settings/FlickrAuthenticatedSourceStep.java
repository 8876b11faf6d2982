/*
 * Connects the Flickr provider to the generic authenticated-source settings step. The base class
 * receives the FLICKR type, logs in through FlickrAuthenticationHelper, and opens
 * FlickrManageAccountStep, wrapped by SecondStepFragment together with the signed-in account, to
 * manage that account.
 */
package com.zalvilor.android.photoscreensaver.sources.flickr.settings;

import android.content.Context;

import com.zalvilor.android.photoscreensaver.auth.AuthenticationHelper;
import com.zalvilor.android.photoscreensaver.db.dao.account.Account;
import com.zalvilor.android.photoscreensaver.settings.steps.sources.AbstractAuthenticatedSourceStep;
import com.zalvilor.android.photoscreensaver.settings.steps.sources.AbstractManageAccountStep;
import com.zalvilor.android.photoscreensaver.sources.PhotoProviderType;
import com.zalvilor.android.photoscreensaver.sources.flickr.auth.FlickrAuthenticationHelper;
import com.zalvilor.android.photoscreensaver.sources.flickr.data.FlickrAccountData;
import com.zalvilor.android.photoscreensaver.ui.leanback.SecondStepFragment;

public class FlickrAuthenticatedSourceStep extends AbstractAuthenticatedSourceStep<FlickrAccountData> {

  public FlickrAuthenticatedSourceStep() {
    super(PhotoProviderType.FLICKR);
  }

  @Override
  protected AuthenticationHelper<FlickrAccountData> createAuthenticationHelper(Context context) {
    // The helper receives this step as its fragment.
    return new FlickrAuthenticationHelper(this);
  }

  @Override
  protected AbstractManageAccountStep<FlickrAccountData> createManageAccountStep(Account<FlickrAccountData> account) {
    // The account is attached to the new step through SecondStepFragment.createWithAccount before
    // the step is returned.
    return SecondStepFragment.createWithAccount(new FlickrManageAccountStep(), account);
  }
}
