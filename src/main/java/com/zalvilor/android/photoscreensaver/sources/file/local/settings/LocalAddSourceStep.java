/*
 * Settings step that lets the user pick a storage folder and adds it as a local photo source.
 * onCreateActions offers one action per storage volume with a resolvable path, or the external
 * storage directory when there are none. Clicking an action opens FileChooserActivity at that
 * folder with CHOOSE_PATH_REQUEST_CODE. The chooser's answer returns through onActivityResult,
 * which saves a new account, starts PhotoDownloadService for it, logs the login and closes the
 * step.
 */
package com.zalvilor.android.photoscreensaver.sources.file.local.settings;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.storage.StorageManager;

import androidx.leanback.widget.GuidedAction;

import com.zalvilor.android.photoscreensaver.R;
import com.zalvilor.android.photoscreensaver.db.dao.account.Account;
import com.zalvilor.android.photoscreensaver.photos.downloader.PhotoDownloadService;
import com.zalvilor.android.photoscreensaver.settings.filechooser.FileChooserActivity;
import com.zalvilor.android.photoscreensaver.settings.filechooser.node.LocalNode;
import com.zalvilor.android.photoscreensaver.sources.PhotoProviderType;
import com.zalvilor.android.photoscreensaver.sources.file.local.data.LocalAccountData;
import com.zalvilor.android.photoscreensaver.ui.leanback.OnActionListener;
import com.zalvilor.android.photoscreensaver.ui.leanback.SecondStepFragment;
import com.zalvilor.android.photoscreensaver.util.android.StorageUtil;
import com.google.common.base.Strings;

import java.io.File;
import java.util.Collections;
import java.util.Objects;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class LocalAddSourceStep extends SecondStepFragment {

    private static final Logger LOG = LoggerFactory.getLogger(LocalAddSourceStep.class);

    /**
     * Ties chooser results back to this fragment; results with any other request code go to the
     * superclass.
     */
    private static final int CHOOSE_PATH_REQUEST_CODE = 1011;

    public LocalAddSourceStep() {
        super(R.string.source_local_add_source_title, R.string.source_local_add_source_summary,
                PhotoProviderType.LOCAL.getName(), PhotoProviderType.LOCAL.getIcon());
    }

    @Override
    public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        switch (requestCode) {
            case CHOOSE_PATH_REQUEST_CODE:
                // A cancelled chooser or a missing intent leaves the step open; an OK result
                // closes it whether or not a path was found.
                if (resultCode == Activity.RESULT_OK && data != null) {
                    final LocalNode node = data.getParcelableExtra("node");
                    // The chosen folder comes from the URI of the "node" extra; a null or empty
                    // path saves nothing, but the step still closes.
                    final String dir = node.getUri().getPath();
                    LOG.debug("Received path result: {}", dir);
                    if (!Strings.isNullOrEmpty(dir)) {
                        final Account<LocalAccountData> localAccount = db.accounts()
                                .save(LocalAccountData.create(new LocalAccountData(dir, false)));
                        // Only the newly saved account is handed to PhotoDownloadService.
                        PhotoDownloadService.start(context, true, Collections.singleton(localAccount), false);
                        monitoring.logLogin(PhotoProviderType.LOCAL, true);
                    }
                    close();
                }
                break;

            default:
                super.onActivityResult(requestCode, resultCode, data);
                break;
        }
    }

    @Override
    protected void onCreateActions(final Bundle savedInstanceState, final Activity activity) {

        // getSystemService may return null; volume listing is then skipped and the fallback below
        // applies.
        final StorageManager sm = (StorageManager) activity.getSystemService(Context.STORAGE_SERVICE);
        if (sm != null) {
            sm.getStorageVolumes().forEach(volume -> {
                // Volumes for which StorageUtil yields no path get no action.
                final File path = StorageUtil.getPathFile(volume);
                if (path != null) {
                    // The title is the system's description of the volume and the description
                    // shows its path.
                    addAction(new GuidedAction.Builder(activity)
                                    .icon(R.drawable.ic_folder)
                                    .title(volume.getDescription(activity))
                                    .description(path.getPath())
                                    .build(),
                            new OnActionListener<GuidedAction>() {
                                @Override
                                public void onButtonClicked(final GuidedAction action) {
                                    // The chooser starts at the captured volume folder, as a node
                                    // with no parent.
                                    final Uri uri = Uri.fromFile(path);
                                    final LocalNode initialNode = new LocalNode(null, uri);
                                    FileChooserActivity.start(LocalAddSourceStep.this,
                                            getAccount(),
                                            PhotoProviderType.LOCAL,
                                            initialNode, CHOOSE_PATH_REQUEST_CODE);
                                }
                            });
                }
            });
        }

        // Fallback used when no volume produced an action, either because StorageManager was
        // missing or because no volume had a path.
        if (!hasActions()) {
            final File dir = Environment.getExternalStorageDirectory();
            if (dir != null) {
                addAction(new GuidedAction.Builder(activity)
                                .icon(R.drawable.ic_folder)
                                .title(R.string.source_local_internal_shared_storage)
                                .description(dir.getPath())
                                .build(),
                        new OnActionListener<GuidedAction>() {
                            @Override
                            public void onButtonClicked(final GuidedAction action) {
                                // This listener rebuilds the folder from the action's description
                                // text, which was set to dir.getPath() above, so changing that
                                // description changes which folder opens.
                                final File dir = new File(Objects.toString(action.getDescription(), null));
                                final LocalNode initialNode = new LocalNode(null, Uri.fromFile(dir));
                                FileChooserActivity.start(LocalAddSourceStep.this,
                                        getAccount(),
                                        PhotoProviderType.LOCAL,
                                        initialNode, CHOOSE_PATH_REQUEST_CODE);
                            }
                        });
            }
        }
    }
}
