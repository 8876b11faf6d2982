/*
 * Hosts the folder chooser: start packs a provider, an optional account id and a starting node
 * into the intent, onCreate unpacks them into a FileChooserFragment, and back presses reach the
 * fragment first so it can climb one folder level.
 */
package com.zalvilor.android.photoscreensaver.settings.filechooser;

import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.zalvilor.android.photoscreensaver.db.dao.account.Account;
import com.zalvilor.android.photoscreensaver.settings.filechooser.node.Node;
import com.zalvilor.android.photoscreensaver.sources.PhotoProviderType;
import com.zalvilor.android.photoscreensaver.ui.BaseActivity;

public class FileChooserActivity extends BaseActivity {

    public static final String ACCOUNT_ID = "account";
    public static final String NODE = "node";
    public static final String PROVIDER = "provider";

    private FileChooserFragment fragment;

    /**
     * Started for a result on the fragment, so the chosen node comes back to it under requestCode;
     * with a null account no id is sent and accountId is null in onCreate.
     */
    public static void start(final Fragment fragment, final Account<?> account,
            final PhotoProviderType provider,
            final Node node, final int requestCode) {
        final Intent intent = new Intent(fragment.getActivity(), FileChooserActivity.class);
        if (account != null) {
            intent.putExtra(ACCOUNT_ID, account.getId());
        }
        intent.putExtra(NODE, node);
        intent.putExtra(PROVIDER, provider.name());
        fragment.startActivityForResult(intent, requestCode);
    }

    @Override
    public void onBackPressed() {
        // True from the fragment means it moved up a level, so the activity stays open.
        if (fragment == null || !fragment.onBackPressed()) {
            super.onBackPressed();
        }
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        final String accountId = getIntent().getStringExtra(ACCOUNT_ID);
        final Node startingNode = getIntent().getParcelableExtra(NODE);
        final PhotoProviderType provider = PhotoProviderType.valueOf(getIntent().getStringExtra(PROVIDER));

        fragment = FileChooserFragment.create(accountId, provider, startingNode);
        addFragment(fragment);
    }
}
