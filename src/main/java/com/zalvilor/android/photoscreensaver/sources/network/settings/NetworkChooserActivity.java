/*
 * Hosts NetworkChooseServerStep for a calling fragment. start passes the username and password as
 * intent extras and asks for a result, onCreate forwards them to the step, and the step replies
 * with the chosen server name under SERVER.
 */
package com.zalvilor.android.photoscreensaver.sources.network.settings;

import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.zalvilor.android.photoscreensaver.ui.BaseActivity;

public class NetworkChooserActivity extends BaseActivity {

    private static final String USERNAME_KEY = "username";
    private static final String PASSWORD_KEY = "password";

    public static void start(final Fragment fragment, final String username, final String password, final int requestCode) {
        final Intent intent = new Intent(fragment.getActivity(), NetworkChooserActivity.class);
        intent.putExtra(USERNAME_KEY, username);
        intent.putExtra(PASSWORD_KEY, password);
        // Started through the fragment so that the result comes back to that fragment's
        // onActivityResult with requestCode.
        fragment.startActivityForResult(intent, requestCode);
    }

    /**
     * The result extra key, read by NetworkAddSourceStep.
     */
    public static final String SERVER = "server";

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final String username = getIntent().getStringExtra(USERNAME_KEY);
        final String password = getIntent().getStringExtra(PASSWORD_KEY);
        addFragment(NetworkChooseServerStep.create(username, password));
    }

}
