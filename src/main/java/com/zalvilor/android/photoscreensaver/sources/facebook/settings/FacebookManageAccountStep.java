/*
 * Manage-account step for an existing Facebook account; it only fixes the provider type to
 * FACEBOOK and takes all behaviour from AbstractManageAccountStep.
 */
package com.zalvilor.android.photoscreensaver.sources.facebook.settings;

import com.zalvilor.android.photoscreensaver.settings.steps.sources.AbstractManageAccountStep;
import com.zalvilor.android.photoscreensaver.sources.PhotoProviderType;
import com.zalvilor.android.photoscreensaver.sources.facebook.data.FacebookAccountData;

public class FacebookManageAccountStep extends AbstractManageAccountStep<FacebookAccountData> {

    public FacebookManageAccountStep() {
        super(PhotoProviderType.FACEBOOK);
    }

}
