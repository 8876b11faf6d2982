/*
 * Manage-account settings step for search accounts, bound to the SEARCH provider type with
 * everything else inherited.
 */
package com.zalvilor.android.photoscreensaver.sources.search.settings;

import com.zalvilor.android.photoscreensaver.settings.steps.sources.AbstractManageAccountStep;
import com.zalvilor.android.photoscreensaver.sources.PhotoProviderType;
import com.zalvilor.android.photoscreensaver.sources.search.data.SearchAccountData;

public class SearchManageAccountStep extends AbstractManageAccountStep<SearchAccountData> {

    public SearchManageAccountStep() {
        super(PhotoProviderType.SEARCH);
    }
}
