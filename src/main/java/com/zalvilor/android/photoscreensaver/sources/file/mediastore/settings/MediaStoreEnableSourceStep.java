/*
 * Plugs the media store source into the generic enable step by supplying how to build a new
 * account, with EXIF descriptions off, and how to find the stored one.
 */
package com.zalvilor.android.photoscreensaver.sources.file.mediastore.settings;

import com.zalvilor.android.photoscreensaver.db.dao.account.Account;
import com.zalvilor.android.photoscreensaver.settings.steps.sources.AbstractEnableSourceStep;
import com.zalvilor.android.photoscreensaver.sources.PhotoProviderType;
import com.zalvilor.android.photoscreensaver.sources.file.mediastore.data.MediaStoreAccountData;

import java.util.Optional;

public class MediaStoreEnableSourceStep extends AbstractEnableSourceStep<MediaStoreAccountData> {

    public MediaStoreEnableSourceStep() {
        super(PhotoProviderType.MEDIA_STORE);
    }

    @Override
    protected Account<MediaStoreAccountData> createAccount() {
        return MediaStoreAccountData.create(new MediaStoreAccountData(false));
    }

    @Override
    protected Optional<Account<MediaStoreAccountData>> getCurrentAccount() {
        // db and type come from the superclass; the key uses the same ID constant that
        // MediaStoreSourceStep passes up, so both screens refer to the same account.
        return db.accounts().get(Account.makeId(type, MediaStoreAccountData.ID), MediaStoreAccountData.class);
    }
}
