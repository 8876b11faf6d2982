/*
 * Activity shell that only inflates the gallery browse layout when created; all other behaviour is
 * inherited from `BaseActivity`.
 */
package com.zalvilor.android.photoscreensaver.gallery;

import android.os.Bundle;

import com.zalvilor.android.photoscreensaver.R;
import com.zalvilor.android.photoscreensaver.ui.BaseActivity;

public class GalleryBrowseActivity extends BaseActivity {

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.browse_albums_activity);
    }
}
