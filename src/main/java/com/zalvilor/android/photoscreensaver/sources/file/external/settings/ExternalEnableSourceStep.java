/*
 * Settings step that turns on the external source. It creates the single external account with
 * default data and finds an existing one under the fixed id. When the step is created without
 * storage read permission, it asks for it, and any answer other than one grant shows a message and
 * closes the step.
 */
package com.zalvilor.android.photoscreensaver.sources.file.external.settings;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;

import com.zalvilor.android.photoscreensaver.R;
import com.zalvilor.android.photoscreensaver.db.dao.account.Account;
import com.zalvilor.android.photoscreensaver.settings.steps.sources.AbstractEnableSourceStep;
import com.zalvilor.android.photoscreensaver.sources.PhotoProviderType;
import com.zalvilor.android.photoscreensaver.sources.file.external.data.ExternalAccountData;
import com.zalvilor.android.photoscreensaver.util.android.StorageUtil;

import java.util.Optional;

public class ExternalEnableSourceStep extends AbstractEnableSourceStep<ExternalAccountData> {

    /**
     * Request code that links the permission result back to this step; results carrying other
     * codes are ignored here.
     */
    private static final int PERMISSION_REQUEST_CODE = 10001;

    public ExternalEnableSourceStep() {
        super(PhotoProviderType.EXTERNAL);
    }

    @Override
    protected Account<ExternalAccountData> createAccount() {
        return ExternalAccountData.create(context, new ExternalAccountData(ExternalAccountData.DEFAULT_USE_EXIF_DESCRIPTION));
    }

    @Override
    protected Optional<Account<ExternalAccountData>> getCurrentAccount() {
        return db.accounts().get(Account.makeId(type, ExternalAccountData.ID), ExternalAccountData.class);
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        final FragmentActivity activity = requireActivity();
        if (!StorageUtil.hasReadStoragePermission(activity)) {
            // The request is asynchronous, so onCreate goes on at once and the answer arrives
            // later in onRequestPermissionsResult.
            StorageUtil.requestReadStoragePermission(this, PERMISSION_REQUEST_CODE);
        }
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onRequestPermissionsResult(final int requestCode, final String[] permissions, final int[] grantResults) {
        // An empty result array counts as a failure just like a denial, e.g. length 0 or a first
        // result of PERMISSION_DENIED both show the toast and close.
        if (requestCode == PERMISSION_REQUEST_CODE && (grantResults.length != 1 || grantResults[0] != PackageManager.PERMISSION_GRANTED)) {
            Toast.makeText(context, R.string.source_external_storage_permission_required, Toast.LENGTH_LONG).show();
            close();
        }
    }
}
