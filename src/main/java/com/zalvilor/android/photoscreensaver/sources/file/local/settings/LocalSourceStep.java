/*
 * Top-level settings step for local-folder sources, listing an add-folder action ahead of the
 * superclass's per-account entries. onCreate asks for read-storage permission when it is missing
 * before the superclass builds the step. If the permission is refused, onRequestPermissionsResult
 * shows a toast and closes the step. Each existing account opens a LocalManageAccountStep bound to
 * it.
 */
package com.zalvilor.android.photoscreensaver.sources.file.local.settings;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;

import com.zalvilor.android.photoscreensaver.R;
import com.zalvilor.android.photoscreensaver.db.dao.account.Account;
import com.zalvilor.android.photoscreensaver.settings.steps.sources.AbstractManageAccountStep;
import com.zalvilor.android.photoscreensaver.settings.steps.sources.MultiAccountSourceStepFragment;
import com.zalvilor.android.photoscreensaver.sources.PhotoProviderType;
import com.zalvilor.android.photoscreensaver.sources.file.local.data.LocalAccountData;
import com.zalvilor.android.photoscreensaver.ui.leanback.SecondStepFragment;
import com.zalvilor.android.photoscreensaver.util.android.StorageUtil;

public class LocalSourceStep extends MultiAccountSourceStepFragment<LocalAccountData> {

    /**
     * Matched in onRequestPermissionsResult; results with other request codes are ignored.
     */
    private static final int PERMISSION_REQUEST_CODE = 10001;

    public LocalSourceStep() {
        super(PhotoProviderType.LOCAL);
    }

    @Override
    protected AbstractManageAccountStep<LocalAccountData> createManageAccountStep(final Account<LocalAccountData> account) {
        return SecondStepFragment.createWithAccount(new LocalManageAccountStep(), account);
    }

    public void onCreate(final Bundle savedInstanceState) {

        final FragmentActivity activity = requireActivity();
        // The request does not block: super.onCreate runs at once, and a denial is handled later
        // in onRequestPermissionsResult.
        if (!StorageUtil.hasReadStoragePermission(activity)) {
            StorageUtil.requestReadStoragePermission(this, PERMISSION_REQUEST_CODE);
        }
        super.onCreate(savedInstanceState);
    }

    protected void onCreateActions(final Bundle savedInstanceState, final Activity activity) {
        // Registered before super.onCreateActions, so the add action comes ahead of the actions
        // the superclass adds.
        addStepAction(new LocalAddSourceStep());
        super.onCreateActions(savedInstanceState, activity);
    }

    @Override
    public void onRequestPermissionsResult(final int requestCode, final String[] permissions, final int[] grantResults) {
        if (requestCode == PERMISSION_REQUEST_CODE) {
            // Anything other than exactly one granted result counts as a refusal, including an
            // empty array from an interrupted request.
            if (grantResults.length != 1 || grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                Toast.makeText(context, R.string.source_external_storage_permission_required, Toast.LENGTH_LONG).show();
                close();
            }
        }
    }
}
