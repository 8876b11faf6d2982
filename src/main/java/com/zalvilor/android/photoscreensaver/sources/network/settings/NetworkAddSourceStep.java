/*
 * A guided form for adding a network source. The user edits the username and password, picks a
 * server through NetworkChooserActivity, then picks a folder through FileChooserActivity. The four
 * GuidedAction fields are the form state, and getAccountData rebuilds account data from their
 * current descriptions every time it is called. Results return to onActivityResult, keyed by the
 * two request codes. A server result sets the server, enables the path and retitles the screen. A
 * non-empty path result saves the Account, starts PhotoDownloadService for it, logs the login and
 * closes the step.
 */
package com.zalvilor.android.photoscreensaver.sources.network.settings;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.InputType;
import android.widget.TextView;

import androidx.leanback.widget.GuidedAction;

import com.zalvilor.android.photoscreensaver.R;
import com.zalvilor.android.photoscreensaver.db.dao.account.Account;
import com.zalvilor.android.photoscreensaver.photos.downloader.PhotoDownloadService;
import com.zalvilor.android.photoscreensaver.settings.filechooser.FileChooserActivity;
import com.zalvilor.android.photoscreensaver.settings.filechooser.node.SmbNode;
import com.zalvilor.android.photoscreensaver.sources.PhotoProviderType;
import com.zalvilor.android.photoscreensaver.sources.network.data.NetworkAccountData;
import com.zalvilor.android.photoscreensaver.ui.leanback.OnActionListener;
import com.zalvilor.android.photoscreensaver.ui.leanback.SecondStepFragment;
import com.google.common.base.Strings;

import java.util.Collections;
import java.util.Objects;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class NetworkAddSourceStep extends SecondStepFragment {
    private static final Logger LOG = LoggerFactory.getLogger(NetworkAddSourceStep.class);

    /**
     * Prefilled into the username field; the password field starts empty.
     */
    private static final String DEFAULT_USERNAME = "guest";
    private static final String DEFAULT_PASSWORD = "";

    /**
     * These codes tell the two chooser results apart in onActivityResult. Any other code goes to
     * the superclass, so they must not clash with codes it handles.
     */
    private static final int CHOOSE_SERVER_REQUEST_CODE = 1010;
    private static final int CHOOSE_PATH_REQUEST_CODE = 1011;

    private GuidedAction usernameAction;
    private GuidedAction passwordAction;
    private GuidedAction serverAction;
    private GuidedAction pathAction;

    public NetworkAddSourceStep() {
        super(R.string.source_network_add_source_title, R.string.source_network_add_source_summary, PhotoProviderType.NETWORK.getName(), PhotoProviderType.NETWORK.getIcon());
    }

    private NetworkAccountData getAccountData() {
        // Objects.toString(x, null) keeps an unset description null rather than turning it into
        // "null". The EXIF flag starts off and is changed later through
        // UseExifDescriptionStepFragment.
        return new NetworkAccountData(
            Objects.toString(usernameAction.getDescription(), null),
            Objects.toString(passwordAction.getDescription(), null),
            Objects.toString(serverAction.getDescription(), null),
            Objects.toString(pathAction.getDescription(), null),
            false /* Use exif description */
        );
    }

    // The path can only be chosen once a server is set; otherwise it falls back to the root.
    private void updatePathAction() {
        final CharSequence server = serverAction.getDescription();
        // An empty or missing server disables the path chooser, because there is nothing to
        // browse.
        pathAction.setEnabled(server != null && server.length() > 0);
        if (!pathAction.isEnabled()) {
            pathAction.setDescription("/");
        }
        // Redraws the path row so its enabled state and any reset description show.
        notifyActionChanged(findActionPositionById(pathAction.getId()));
    }

    @Override
    public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        switch (requestCode) {
            case CHOOSE_SERVER_REQUEST_CODE:
                if (resultCode == android.app.Activity.RESULT_OK && data != null) {
                    final String result = data.getStringExtra(NetworkChooserActivity.SERVER);
                    LOG.debug("Received server result: {}", result);

                    serverAction.setDescription(result);
                    notifyActionChanged(findActionPositionById(serverAction.getId()));

                    // Now that a server is set, the path action becomes enabled.
                    updatePathAction();

                    // The guidance title view may not exist yet, so it is only updated when
                    // present.
                    final TextView titleView = getGuidanceStylist().getTitleView();
                    if (titleView != null) {
                        titleView.setText(result);
                    }
                }
                break;
            case CHOOSE_PATH_REQUEST_CODE:
                if (resultCode == android.app.Activity.RESULT_OK && data != null) {
                    final SmbNode node = data.getParcelableExtra("node");
                    final String result = node.getUri().getPath();
                    LOG.debug("Received path result: {}", result);

                    pathAction.setDescription(result);
                    notifyActionChanged(findActionPositionById(pathAction.getId()));

                    // With an empty path nothing is saved, but the step still closes below.
                    if (!Strings.isNullOrEmpty(result)) {
                        // The Account returned by save is the one handed to the download service.
                        final Account<NetworkAccountData> account = db.accounts().save(NetworkAccountData.create(getAccountData()));

                        PhotoDownloadService.start(context, true, Collections.singleton(account), false);
                        monitoring.logLogin(PhotoProviderType.NETWORK, true);
                    }

                    close();
                }
                break;
            default:
                // Request codes not handled here are passed on unchanged.
                super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    protected void onCreateActions(final Bundle savedInstanceState, final Activity activity) {
        maybeInit(activity);

        usernameAction = addAction(new GuidedAction.Builder(activity)
            .title(R.string.source_network_username_title)
            .description(DEFAULT_USERNAME)
            .descriptionEditable(true)
            .build());

        passwordAction = addAction(new GuidedAction.Builder(activity)
            .title(R.string.source_network_password_title)
            .description(DEFAULT_PASSWORD)
            .descriptionEditable(true)
            .descriptionEditInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD)
            .build());

        serverAction = addAction(new GuidedAction.Builder(activity)
            .title(R.string.source_network_server_title)
            .description("")
            .build(), new OnActionListener<GuidedAction>() {
            @Override
            public void onButtonClicked(final GuidedAction action) {
                // The credentials are read at click time, so edits made before opening the chooser
                // are used for server discovery.
                final String username = Objects.toString(usernameAction.getDescription(), null);
                final String password = Objects.toString(passwordAction.getDescription(), null);
                NetworkChooserActivity.start(NetworkAddSourceStep.this, username, password, CHOOSE_SERVER_REQUEST_CODE);
            }
        });

        pathAction = addAction(new GuidedAction.Builder(activity)
            .title(R.string.source_network_path_title)
            .description("/")
            .build(), new OnActionListener<GuidedAction>() {
            @Override
            public void onButtonClicked(final GuidedAction action) {
                // The chooser starts at the URI built from the current form, so it opens at the
                // server plus whatever path is shown, "/" at first.
                final NetworkAccountData accountData = getAccountData();
                final Uri uri = accountData.toUri();
                FileChooserActivity.start(NetworkAddSourceStep.this, getAccount(), PhotoProviderType.NETWORK, new SmbNode(null, uri), CHOOSE_PATH_REQUEST_CODE);
            }
        });

        // Runs once after all actions exist. With the server still empty, this leaves the path
        // disabled and set to "/".
        updatePathAction();
    }

}
