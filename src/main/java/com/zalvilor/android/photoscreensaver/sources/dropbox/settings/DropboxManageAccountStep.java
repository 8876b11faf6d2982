/*
 * Runs Dropbox's account-management screen. It adds a choose-folder action before the base class
 * adds its own, and opens the file chooser at the current folder. When the chooser returns a
 * folder, the screen stores it on the account, saves the account and starts a download run for
 * that account alone. Results with other request codes go to the base class.
 */
package com.zalvilor.android.photoscreensaver.sources.dropbox.settings;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import androidx.leanback.widget.GuidedAction;

import com.zalvilor.android.photoscreensaver.R;
import com.zalvilor.android.photoscreensaver.photos.downloader.PhotoDownloadService;
import com.zalvilor.android.photoscreensaver.settings.filechooser.FileChooserActivity;
import com.zalvilor.android.photoscreensaver.settings.filechooser.node.DropboxNode;
import com.zalvilor.android.photoscreensaver.settings.steps.sources.AbstractManageAccountStep;
import com.zalvilor.android.photoscreensaver.sources.PhotoProviderType;
import com.zalvilor.android.photoscreensaver.sources.dropbox.data.DropboxAccountData;
import com.zalvilor.android.photoscreensaver.ui.leanback.OnActionListener;

import java.util.Collections;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DropboxManageAccountStep extends AbstractManageAccountStep<DropboxAccountData> {

    final private static Logger LOG = LoggerFactory.getLogger(DropboxManageAccountStep.class);
    /**
     * Marks the chooser's result so onActivityResult can tell it apart from results the base class
     * handles.
     */
    private static final int CHOOSE_PATH_REQUEST_CODE = 12001;

    public DropboxManageAccountStep() {
        super(PhotoProviderType.DROPBOX);
    }

    @Override
    public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        switch (requestCode) {
            case CHOOSE_PATH_REQUEST_CODE:
                // A cancelled chooser, or a result without data, changes nothing.
                if (resultCode == Activity.RESULT_OK && data != null) {
                    final String path = ((DropboxNode) data.getParcelableExtra("node")).getPath();
                    LOG.debug("Received path result: {}", path);
                    // The path is set on the in-memory data before updateData, so the saved row
                    // carries it. The download starts last, so it reads the new folder.
                    account.getData().setPath(path);
                    db.accounts().updateData(account);
                    PhotoDownloadService.start(context, true, Collections.singleton(account), false);
                }
                break;
            default:
                super.onActivityResult(requestCode, resultCode, data);
                break;
        }
    }

    @Override
    protected void onCreateActions(final Bundle savedInstanceState, final Activity activity) {
        // The path is read once here; the description and the chooser's starting folder both use
        // this captured value.
        final String path = account.getData().getPath();
        addAction(
                new GuidedAction.Builder(activity)
                        .title(R.string.source_dropbox_choose_path)
                        .description(path)
                        .build(),
                new OnActionListener<GuidedAction>() {
                    @Override
                    public void onButtonClicked(final GuidedAction action) {
                        FileChooserActivity.start(DropboxManageAccountStep.this, DropboxManageAccountStep.this.getAccount(), PhotoProviderType.DROPBOX, new DropboxNode(null, path), CHOOSE_PATH_REQUEST_CODE);
                    }
                }
        );
        super.onCreateActions(savedInstanceState, activity);
    }
}
