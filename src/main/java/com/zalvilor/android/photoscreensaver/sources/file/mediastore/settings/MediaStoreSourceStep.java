/*
 * Top-level settings screen for the media store source. It asks for read storage permission when
 * created and puts the enable action in front of the actions the single-account superclass adds.
 * It opens MediaStoreManageContentStep to manage content. If the permission result is not a single
 * grant, it shows a message and closes.
 */
package com.zalvilor.android.photoscreensaver.sources.file.mediastore.settings;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;

import com.zalvilor.android.photoscreensaver.R;
import com.zalvilor.android.photoscreensaver.settings.steps.sources.SingleAccountSourceStepFragment;
import com.zalvilor.android.photoscreensaver.settings.steps.sources.albums.ManageContentStep;
import com.zalvilor.android.photoscreensaver.sources.PhotoProviderType;
import com.zalvilor.android.photoscreensaver.sources.file.mediastore.data.MediaStoreAccountData;
import com.zalvilor.android.photoscreensaver.util.android.StorageUtil;

public class MediaStoreSourceStep extends SingleAccountSourceStepFragment<MediaStoreAccountData> {

    /**
     * Matched in onRequestPermissionsResult to tell this screen's own request apart from other
     * results delivered to the fragment.
     */
    private static final int PERMISSION_REQUEST_CODE = 10001;

    public MediaStoreSourceStep() {
        super(PhotoProviderType.MEDIA_STORE, MediaStoreAccountData.ID);
    }

    @Override
    protected ManageContentStep createManageContentStepFragment() {
        return new MediaStoreManageContentStep();
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        final FragmentActivity activity = requireActivity();
        // The request is only started here and its outcome arrives later in
        // onRequestPermissionsResult, so super.onCreate runs whether or not permission is already
        // held.
        if (!StorageUtil.hasReadStoragePermission(activity)) {
            StorageUtil.requestReadStoragePermission(this, PERMISSION_REQUEST_CODE);
        }
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onCreateActions(final Bundle savedInstanceState, final Activity activity) {
        // Added before super.onCreateActions so the enable action is listed first.
        addStepAction(new MediaStoreEnableSourceStep());
        super.onCreateActions(savedInstanceState, activity);
    }

    @Override
    public void onRequestPermissionsResult(final int requestCode, final String[] permissions, final int[] grantResults) {
        if (requestCode == PERMISSION_REQUEST_CODE) {
            // An empty result, as when the dialog is cancelled, counts as a refusal just like an
            // explicit denial.
            if (grantResults.length != 1 || grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                Toast.makeText(context, R.string.source_external_storage_permission_required, Toast.LENGTH_LONG).show();
                close();
            }
        }
    }

}
