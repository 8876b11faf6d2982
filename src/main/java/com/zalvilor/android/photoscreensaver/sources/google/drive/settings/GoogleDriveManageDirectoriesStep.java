/*
 * Lists the chosen Google Drive folders of one account. Each folder appears as an action that
 * removes it, below an action that opens the file chooser to add another. Added folders come back
 * through onActivityResult and are stored by GoogleDriveManageAccountStep.handleNewChosenPath.
 * Removals update the account directly in this step. In both cases the account is saved to the
 * database and the actions are rebuilt, so the list matches the map.
 */
package com.zalvilor.android.photoscreensaver.sources.google.drive.settings;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import androidx.leanback.widget.GuidedAction;

import com.zalvilor.android.photoscreensaver.R;
import com.zalvilor.android.photoscreensaver.db.dao.account.Account;
import com.zalvilor.android.photoscreensaver.settings.filechooser.FileChooserActivity;
import com.zalvilor.android.photoscreensaver.settings.filechooser.node.GoogleDriveNode;
import com.zalvilor.android.photoscreensaver.sources.PhotoProviderType;
import com.zalvilor.android.photoscreensaver.sources.google.drive.data.GoogleDriveAccountData;
import com.zalvilor.android.photoscreensaver.ui.leanback.OnActionListener;
import com.zalvilor.android.photoscreensaver.ui.leanback.SecondStepFragment;

import java.util.Map;

public class GoogleDriveManageDirectoriesStep extends SecondStepFragment {

    public GoogleDriveManageDirectoriesStep() {
        super(R.string.source_googledrive_manage_paths_title, R.string.source_googledrive_manage_paths_description,
                PhotoProviderType.GOOGLE_DRIVE.getName(), PhotoProviderType.GOOGLE_DRIVE.getIcon());
    }

    /**
     * Uses the account step's request code so that the shared handler accepts the chooser's
     * result.
     */
    private OnActionListener<GuidedAction> getGetPathActivity(final GoogleDriveNode rootNode) {
        return new OnActionListener<GuidedAction>() {
            @Override
            public void onButtonClicked(final GuidedAction action) {
                FileChooserActivity.start(GoogleDriveManageDirectoriesStep.this, getAccount(), PhotoProviderType.GOOGLE_DRIVE, rootNode, GoogleDriveManageAccountStep.CHOOSE_PATH_REQUEST_CODE);
            }
        };
    }

    @Override
    public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        final boolean handled = GoogleDriveManageAccountStep.handleNewChosenPath(requestCode, resultCode, data, getAccount(), db, context);
        // Actions are rebuilt for every handled result, including a cancelled one, which simply
        // redraws the same list.
        if (handled) {
            recreateActions();
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    protected void onCreateActions(final Bundle savedInstanceState, final Activity activity) {
        final Account<GoogleDriveAccountData> account = getAccount();

        // Each time the actions are built, the chooser is given a fresh node for the Drive root.
        final GoogleDriveNode rootNode = new GoogleDriveNode(null, "root", activity.getString(R.string.source_googledrive_root_directory_name));
        addAction(
                new GuidedAction.Builder(activity)
                        .icon(R.drawable.ic_content_add)
                        .title(R.string.source_googledrive_add_path_title)
                        .build(),
                getGetPathActivity(rootNode));

        // Creates one delete action per stored folder, titled with its display path. The actions
        // follow the map's iteration order.
        for (final Map.Entry<String, String> path : account.getData().getPaths().entrySet()) {
            addAction(
                    new GuidedAction.Builder(activity)
                            .icon(R.drawable.ic_delete)
                            .title(path.getValue())
                            .description(R.string.source_googledrive_delete_path_title)
                            .build(),
                    new OnActionListener<GuidedAction>() {
                        @Override
                        public void onButtonClicked(final GuidedAction action) {
                            // Removes the folder by its id and saves the account. The rebuild then
                            // makes that folder's action disappear.
                            account.getData().removePath(path.getKey());
                            db.accounts().updateData(account);

                            recreateActions();
                        }
                    });
        }
    }
}
