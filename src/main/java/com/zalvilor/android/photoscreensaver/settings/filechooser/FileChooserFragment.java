/*
 * Lets the user walk a tree of Node folders and pick one. Each navigation loads the node's
 * children on a background thread, then a main-thread Handler rebuilds the list as a choose
 * action, an optional back action and one action per child. The shown node's parent is kept for
 * back presses, and choosing returns the node to the hosting activity as its result.
 */
package com.zalvilor.android.photoscreensaver.settings.filechooser;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.widget.Toast;

import androidx.leanback.widget.Action;
import androidx.leanback.widget.GuidedAction;

import androidx.core.content.ContextCompat;

import com.zalvilor.android.photoscreensaver.R;
import com.zalvilor.android.photoscreensaver.settings.filechooser.node.Node;
import com.zalvilor.android.photoscreensaver.sources.PhotoProviderType;
import com.zalvilor.android.photoscreensaver.ui.leanback.OnActionListener;
import com.zalvilor.android.photoscreensaver.ui.leanback.SecondStepFragment;
import com.google.common.base.Strings;

import java.io.IOException;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class FileChooserFragment extends SecondStepFragment {

    private static final Logger LOG = LoggerFactory.getLogger(FileChooserFragment.class);
    /**
     * Parent of the listed node, set on every redraw; null at the top, which makes onBackPressed
     * return false and lets the activity close.
     */
    private Node currentParentNode = null;
    private Handler handler;
    private String backTitle;
    private Node startingNode;
    private PhotoProviderType provider;
    private String accountId;

    public FileChooserFragment() {
        super(R.string.pref_file_chooser_title, R.string.app_name);
    }

    /**
     * Always the first action; picking it returns node itself rather than a child.
     */
    private void addChoosePathAction(final Node node) {
        addAction(new GuidedAction.Builder(context)
                .title(R.string.pref_file_chooser_choose_title)
                .description(node.getDescription())
                .build(), new OnActionListener<>() {
            @Override
            public void onButtonClicked(final GuidedAction action) {
                onPathChosen(node);
            }
        });
    }

    private void addFileAction(final Node node) {
        addFileAction(node.getTitle(), R.drawable.ic_folder, node);
    }

    /**
     * Used for both the back action and child actions; clicking opens target. An iconResId of 0 or
     * less adds no icon.
     */
    private void addFileAction(final String title, final int iconResId, final Node target) {
        final Action action = addAction(new GuidedAction.Builder(context)
                .title(title)
                .build(), new OnActionListener<>() {
            @Override
            public void onButtonClicked(final GuidedAction action) {
                show(target);
            }
        });
        if (iconResId > 0) {
            action.setIcon(context.getDrawable(iconResId));
        }
    }

    public static FileChooserFragment create(final String accountId, final PhotoProviderType provider, final Node node) {
        final FileChooserFragment fragment = new FileChooserFragment();
        final Bundle args = new Bundle();
        args.putString("account", accountId);
        args.putString("provider", provider.name());
        args.putParcelable("node", node);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * The key "node" equals FileChooserActivity.NODE, which the caller uses to read the result.
     */
    private void onPathChosen(final Node node) {
        final Intent intent = new Intent();
        intent.putExtra("node", node);
        LOG.debug("Returning result: {}", intent.getExtras());
        getActivity().setResult(Activity.RESULT_OK, intent);
        getActivity().finish();
    }

    private void show(final Node currentNode) {
        LOG.debug("Showing currentNode: {}", currentNode);

        // Child listing may hit disk or network, so it runs off the main thread; on IOException
        // the message is toasted and the current list stays.
        new Thread(() -> {
            try {
                show(currentNode.getParent(), currentNode, currentNode.getChildren(context, db, accountId));
            } catch (IOException e) {
                LOG.warn("Failed to show file chooser for: {}", currentNode, e);
                handler.post(() -> Toast.makeText(context, e.getMessage(), Toast.LENGTH_LONG).show());
            }
        }).start();
    }

    private void show(final Node parentNode, final Node currentNode, final Iterable<Node> children) {
        handler.post(() -> {
            FileChooserFragment.this.currentParentNode = parentNode;
            if (!isAdded()) {
                LOG.warn("Skipping showing {} as the fragment is no longer added", currentNode);
                return;
            }

            clearActions();

            // Points at the first child: index 1 after the choose action, or 2 behind a back
            // action. With a parent and three children there are five actions and 2 is selected;
            // with neither, one action exists and nothing is selected.
            int defaultPosition = 1;

            // Always add a choose action
            addChoosePathAction(currentNode);

            // If there is a parent node (not the root), add a back button to it
            if (parentNode != null) {
                addFileAction(backTitle, R.drawable.ic_back, parentNode);
                defaultPosition++;
            }

            // Add all the children of the current node
            for (final Node node : children) {
                addFileAction(node);
            }

            final List<GuidedAction> actions = getGuidedActions();
            setActions(actions);
            // Select the first child entry, if any
            if (defaultPosition < actions.size()) {
                setSelectedActionPosition(defaultPosition);
            }
            getGuidanceStylist().getDescriptionView().setText(currentNode.getDescription());
        });
    }

    @Override
    public String getBreadcrumb(final Activity activity) {
        maybeInit(activity);
        // Node returns no breadcrumb by default, so local folders show the provider name while
        // SmbNode shows its host.
        if (Strings.isNullOrEmpty(startingNode.getBreadcrumb())) {
            return provider.getName(activity);
        }
        return startingNode.getBreadcrumb();
    }

    @Override
    public Drawable getIcon(final Activity activity) {
        maybeInit(activity);
        return ContextCompat.getDrawable(activity, provider.getIcon());
    }

    @Override
    protected void init() {
        provider = PhotoProviderType.valueOf(getArguments().getString("provider"));
        startingNode = getArguments().getParcelable("node");
    }

    @Override
    protected void onCreateActions(final Bundle savedInstanceState, final Activity activity) {

    }

    public boolean onBackPressed() {
        // The starting node comes from a parcel with a null parent, so a back press at that level
        // returns false.
        if (currentParentNode != null) {
            show(currentParentNode);
            return true;
        }
        return false;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created in onCreate on the main thread, so its posted blocks run there and may touch
        // views.
        handler = new Handler();
        backTitle = getString(R.string.pref_file_chooser_back_title);
        startingNode = getArguments().getParcelable("node");
        accountId = getArguments().getString("account");
        // onCreateActions adds nothing, so the list stays empty until this first load posts its
        // result.
        show(startingNode);
    }
}
