package com.zalvilor.android.photoscreensaver.sources.network.settings;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

import androidx.leanback.widget.GuidedAction;

import com.zalvilor.android.photoscreensaver.R;
import com.zalvilor.android.photoscreensaver.sources.PhotoProviderType;
import com.zalvilor.android.photoscreensaver.ui.leanback.OnActionListener;
import com.zalvilor.android.photoscreensaver.ui.leanback.SecondStepFragment;
import com.google.common.base.Strings;

import java.net.MalformedURLException;

import jcifs.smb.NtlmPasswordAuthentication;
import jcifs.smb.SmbFile;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class NetworkChooseServerStep extends SecondStepFragment {
    private static final Logger LOG = LoggerFactory.getLogger(NetworkChooseServerStep.class);

    private static final String USERNAME_KEY = "username";
    private static final String PASSWORD_KEY = "password";

    public static NetworkChooseServerStep create(final String username, final String password) {
        final NetworkChooseServerStep result = new NetworkChooseServerStep();

        final Bundle args = new Bundle();
        args.putString(USERNAME_KEY, username);
        args.putString(PASSWORD_KEY, password);
        result.setArguments(args);

        return result;
    }

    /**
     * Stays null when both username and password are empty, and is then passed to SmbFile as null.
     */
    private NtlmPasswordAuthentication auth;

    public NetworkChooseServerStep() {
        super(R.string.source_network_server_title, R.string.source_network_add_source_title, PhotoProviderType.NETWORK.getName(), PhotoProviderType.NETWORK.getIcon());
    }

    private void addServerAction(final Context context, final SmbFile domain, final SmbFile server) {
        // The title shows the server name, and the description shows the domain it was listed
        // under.
        addAction(new GuidedAction.Builder(context)
                .icon(R.drawable.ic_network)
                .title(server.getServer())
                .description(domain.getServer())
                .build(), new OnActionListener<GuidedAction>() {
            @Override
            public void onButtonClicked(final GuidedAction action) {
                onServerChosen(server);
            }
        });
    }

    private void handleException(final Exception e) {
        LOG.warn("Error listing server: {}", e.getMessage());
        LOG.debug("Error listing server", e);
    }

    private void onServerChosen(final SmbFile server) {
        final Intent result = new Intent();
        // Only the host name is returned, not the full URL; NetworkAddSourceStep stores it in its
        // server field.
        result.putExtra(NetworkChooserActivity.SERVER, server.getServer());

        LOG.debug("Returning result: {}", result.getExtras());
        // Finishing the activity delivers this result to the fragment that started it, tagged with
        // that fragment's request code.
        getActivity().setResult(android.app.Activity.RESULT_OK, result);
        getActivity().finish();
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        final Bundle args = getArguments();
        if (args != null) {
            final String username = args.getString(USERNAME_KEY);
            final String password = args.getString(PASSWORD_KEY);

            // Auth is built if either value is non-empty. The domain is passed as null.
            if (!Strings.isNullOrEmpty(username) || !Strings.isNullOrEmpty(password)) {
                auth = new NtlmPasswordAuthentication(null, username, password);
                LOG.debug("Using auth: {}", auth);
            }
        }

        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onCreateActions(final Bundle savedInstanceState, final Activity activity) {
        // new Handler() binds to the Looper of the thread running this method, so later posts come
        // back to it.
        final Handler handler = new Handler();

        addAction(new GuidedAction.Builder(activity)
                .title(R.string.source_network_custom_server_title)
                .description(R.string.source_network_custom_server_summary)
                .editTitle("")
                .editable(true)
                .build(), new OnActionListener<GuidedAction>() {
            @Override
            public void onButtonEdited(final GuidedAction action) {
                final String path = String.format("smb://%s", action.getEditTitle());
                try {
                    onServerChosen(new SmbFile(path, auth));
                } catch (MalformedURLException e) {
                    handleException(e);
                }
            }
        });

        // Servers are discovered off the main thread; the action list is refreshed on the UI thread.
        new Thread(() -> {
            try {
                LOG.info("Starting to list network servers");
                final SmbFile root = new SmbFile("smb://", auth);
                for (final SmbFile domain : root.listFiles()) {
                    LOG.debug("Found domain: {}", domain);

                    // Each domain has its own try, so one that fails to list does not stop the
                    // rest.
                    try {
                        for (final SmbFile server : domain.listFiles()) {
                            LOG.debug("Found server: {}", server);
                            // Actions are added from this background thread but appear only after
                            // the setActions call posted below.
                            addServerAction(activity, domain, server);
                        }
                    } catch (Exception e) {
                        handleException(e);
                    }
                }

                // Resets the list with all the actions gathered so far so the UI shows them. If
                // the root listing throws, this is skipped and only the custom entry stays
                // visible.
                handler.post(() -> setActions(getGuidedActions()));
            } catch (Exception e) {
                handleException(e);
            }
        }).start();
    }

}
