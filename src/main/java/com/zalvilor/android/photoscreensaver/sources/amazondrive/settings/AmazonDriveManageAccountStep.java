/*
 * Account management step for the AMAZON_DRIVE type that adds nothing to the base step except
 * passing that type to its constructor.
 */
package com.zalvilor.android.photoscreensaver.sources.amazondrive.settings;

import com.zalvilor.android.photoscreensaver.settings.steps.sources.AbstractManageAccountStep;
import com.zalvilor.android.photoscreensaver.sources.PhotoProviderType;
import com.zalvilor.android.photoscreensaver.sources.amazondrive.data.AmazonDriveAccountData;

public class AmazonDriveManageAccountStep extends AbstractManageAccountStep<AmazonDriveAccountData> {

    public AmazonDriveManageAccountStep() {
        super(PhotoProviderType.AMAZON_DRIVE);
    }

}
