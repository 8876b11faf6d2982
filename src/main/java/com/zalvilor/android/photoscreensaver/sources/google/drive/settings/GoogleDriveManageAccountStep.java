/*
 * Builds the settings actions for one Google Drive account and handles the folder picked in the
 * file chooser. While the account has no folders, a single add action opens FileChooserActivity at
 * the Drive root. Otherwise, one action opens GoogleDriveManageDirectoriesStep. The chooser's
 * result comes back through onActivityResult under CHOOSE_PATH_REQUEST_CODE. The static
 * handleNewChosenPath, which the directories step also calls, records the folder, saves the
 * account and starts a download.
 */
package com.zalvilor.android.photoscreensaver.sources.google.drive.settings;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import androidx.leanback.widget.GuidedAction;

import com.zalvilor.android.photoscreensaver.R;
import com.zalvilor.android.photoscreensaver.db.Database;
import com.zalvilor.android.photoscreensaver.db.dao.account.Account;
import com.zalvilor.android.photoscreensaver.photos.downloader.PhotoDownloadService;
import com.zalvilor.android.photoscreensaver.settings.filechooser.FileChooserActivity;
import com.zalvilor.android.photoscreensaver.settings.filechooser.node.GoogleDriveNode;
import com.zalvilor.android.photoscreensaver.settings.steps.sources.AbstractManageAccountStep;
import com.zalvilor.android.photoscreensaver.sources.PhotoProviderType;
import com.zalvilor.android.photoscreensaver.sources.google.drive.data.GoogleDriveAccountData;
import com.zalvilor.android.photoscreensaver.ui.leanback.OnActionListener;
import com.zalvilor.android.photoscreensaver.ui.leanback.SecondStepFragment;
import com.google.common.base.Strings;

import java.util.Collections;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class GoogleDriveManageAccountStep extends AbstractManageAccountStep<GoogleDriveAccountData> {

    private static final Logger LOG = LoggerFactory.getLogger(GoogleDriveManageAccountStep.class);

    /**
     * Both this step and GoogleDriveManageDirectoriesStep use this request code, so both recognise
     * the chooser's result. It must differ from any request code the base step handles.
     */
    static final int CHOOSE_PATH_REQUEST_CODE = 12006;

    public GoogleDriveManageAccountStep() {
        super(PhotoProviderType.GOOGLE_DRIVE);
    }

    /**
     * The listener starts the chooser from this fragment, so the result is delivered to this
     * fragment's onActivityResult.
     */
    private OnActionListener<GuidedAction> getGetPathActivity(final GoogleDriveNode rootNode) {
        return new OnActionListener<GuidedAction>() {
            @Override
            public void onButtonClicked(final GuidedAction action) {
                FileChooserActivity.start(GoogleDriveManageAccountStep.this, getAccount(), PhotoProviderType.GOOGLE_DRIVE, rootNode, CHOOSE_PATH_REQUEST_CODE);
            }
        };
    }

    @Override
    protected void onCreateActions(final Bundle savedInstanceState, final Activity activity) {
        final Account<GoogleDriveAccountData> account = getAccount();

        // An empty map gets only the add action. Otherwise, one action leads to the per-folder
        // list, where folders are both added and removed.
        if (account.getData().getPaths().isEmpty()) {
            // The chooser opens at a node for the Drive root that carries a localized label.
            final GoogleDriveNode rootNode = new GoogleDriveNode(null, "root", activity.getString(R.string.source_googledrive_root_directory_name));
            addAction(
                    new GuidedAction.Builder(activity)
                            .icon(R.drawable.ic_content_add)
                            .title(R.string.source_googledrive_add_path_title)
                            .build(),
                    getGetPathActivity(rootNode));
        } else {
            addAction(
                    new GuidedAction.Builder(activity)
                            .title(R.string.source_googledrive_manage_paths_title)
                            .description(R.string.source_googledrive_manage_paths_description)
                            .build(),
                    new OnActionListener<GuidedAction>() {
                        @Override
                        public void onButtonClicked(final GuidedAction action) {
                            addFragment(SecondStepFragment.createWithAccount(new GoogleDriveManageDirectoriesStep(), account));
                        }
                    });
        }

        // The base step adds its own actions after the Drive-specific one added above.
        super.onCreateActions(savedInstanceState, activity);
    }

    /**
     * Returns true for any result that carries CHOOSE_PATH_REQUEST_CODE, including a cancelled
     * result or one without data, so the caller does not pass it on. False means the result
     * belongs to someone else. The folder is recorded only on RESULT_OK when the returned node has
     * a non-empty id. In that case it is stored under its id with its full directory path, the
     * account data is written to the database, and a download is started for this account alone.
     */
    public static boolean handleNewChosenPath(final int requestCode, final int resultCode, final Intent data,
                                              final Account<GoogleDriveAccountData> account, final Database db, final Context context) {
        if (requestCode == CHOOSE_PATH_REQUEST_CODE) {
            if (resultCode == Activity.RESULT_OK && data != null) {
                final GoogleDriveNode node = data.getParcelableExtra("node");

                LOG.debug("Received google drive folder result: {}: {}", node.getId(), node.getDirectoryName());
                if (!Strings.isNullOrEmpty(node.getId())) {
                    account.getData().addPath(node.getId(), node.getDirectoryPath());
                    db.accounts().updateData(account);

                    PhotoDownloadService.start(context, true, Collections.singleton(account), false);
                }
            }

            return true;
        } else {
            return false;
        }
    }

    @Override
    public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        // Results this step does not own are passed to the base class.
        if (!handleNewChosenPath(requestCode, resultCode, data, getAccount(), db, context)) {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }
}
