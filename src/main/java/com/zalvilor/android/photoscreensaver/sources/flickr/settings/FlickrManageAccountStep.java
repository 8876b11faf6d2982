/*
 * Builds the manage-account screen for a Flickr account. It adds a contact-choosing step that
 * carries the same account, then lets the base class add its own actions.
 */
package com.zalvilor.android.photoscreensaver.sources.flickr.settings;

import android.app.Activity;
import android.os.Bundle;

import com.zalvilor.android.photoscreensaver.settings.steps.sources.AbstractManageAccountStep;
import com.zalvilor.android.photoscreensaver.sources.PhotoProviderType;
import com.zalvilor.android.photoscreensaver.sources.flickr.data.FlickrAccountData;
import com.zalvilor.android.photoscreensaver.ui.leanback.SecondStepFragment;

public class FlickrManageAccountStep extends AbstractManageAccountStep<FlickrAccountData> {

  public FlickrManageAccountStep() {
    super(PhotoProviderType.FLICKR);
  }

  @Override
  protected void onCreateActions(Bundle savedInstanceState, final Activity activity) {

    // This action is added before super.onCreateActions runs, so the base class adds its actions
    // after it.
    addStepAction(SecondStepFragment.createWithAccount(new FlickrChooseContactsStep(), account));

    super.onCreateActions(savedInstanceState, activity);
  }
}
