/*
 * Lets the generic contact chooser read and replace the set of Flickr user ids stored in the
 * current account's data.
 */
package com.zalvilor.android.photoscreensaver.sources.flickr.settings;

import com.zalvilor.android.photoscreensaver.db.dao.account.Account;
import com.zalvilor.android.photoscreensaver.settings.steps.sources.AbstractChooseContactsStep;
import com.zalvilor.android.photoscreensaver.sources.PhotoProviderType;
import com.zalvilor.android.photoscreensaver.sources.flickr.data.FlickrAccountData;

import java.util.Set;

public class FlickrChooseContactsStep extends AbstractChooseContactsStep<FlickrAccountData> {

  public FlickrChooseContactsStep() {
    super(PhotoProviderType.FLICKR);
  }

  @Override
  public Set<String> getUserIds() {
    return account.getData().getUserIds();
  }

  @Override
  public void setUserIds(final Set<String> userIds) {
    // FlickrAccountData has no setters, so a new instance is built that copies the other four
    // fields. Because getRealName is copied, an empty stored name becomes "Unknown" here.
    account.setData(new FlickrAccountData(
        account.getData().getOauthToken(),
        account.getData().getOauthTokenSecret(),
        account.getData().getUserId(),
        account.getData().getRealName(),
        userIds));
  }
}
