/*
 * Binds the generic choose-contacts step to the PICASA provider and maps its user-id set straight
 * onto the account's Google data, reading and writing it there.
 */
package com.zalvilor.android.photoscreensaver.sources.google.settings;

import com.zalvilor.android.photoscreensaver.settings.steps.sources.AbstractChooseContactsStep;
import com.zalvilor.android.photoscreensaver.sources.PhotoProviderType;
import com.zalvilor.android.photoscreensaver.sources.google.data.GoogleAccountData;

import java.util.Set;

public class GoogleChooseContactsStep extends AbstractChooseContactsStep<GoogleAccountData> {

    public GoogleChooseContactsStep() {
        super(PhotoProviderType.PICASA);
    }

    @Override
    public Set<String> getUserIds() {
        return account.getData().getUserIds();
    }

    @Override
    public void setUserIds(final Set<String> userIds) {
        // Only the in-memory account data is changed here; this method itself writes nothing to
        // the database.
        account.getData().setUserIds(userIds);
    }

}
