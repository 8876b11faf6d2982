/*
 * Base for folder tree nodes that can be passed between Android components as Parcelables:
 * subclasses supply title, description and a child listing, and getChildren caches that listing on
 * the node after the first successful load.
 */
package com.zalvilor.android.photoscreensaver.settings.filechooser.node;

import android.content.Context;
import android.os.Parcelable;

import com.zalvilor.android.photoscreensaver.db.Database;
import com.zalvilor.android.photoscreensaver.settings.filechooser.FileChooser;
import com.google.common.collect.Maps;

import java.io.IOException;
import java.util.List;
import java.util.Map;

public abstract class Node implements Parcelable, FileChooser {

    private final Node parent;
    /**
     * Keyed only by the owning node, so it holds at most one entry: this node's child list.
     */
    private final Map<Node, List<Node>> children;

    protected Node(final Node parent) {
        this.parent = parent;
        this.children = Maps.newHashMap();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public String getBreadcrumb() {
        return null;
    }

    @SuppressWarnings("SimplifiableIfStatement")
    @Override
    public List<Node> getChildren(final Context context, final Database db, final String accountId)
            throws IOException {
        // Loaded children are reused for this instance's lifetime, so new folders appear only via
        // a new node; a load that throws caches nothing and is retried.
        if (children.containsKey(this)) {
            return children.get(this);
        }

        final List<Node> children = getChildrenNodes(context, db, accountId);
        this.children.put(this, children);
        return children;
    }

    protected abstract List<Node> getChildrenNodes(final Context context, final Database db, final String accountId)
            throws IOException;

    public abstract String getDescription();

    @Override
    public Node getParent() {
        return parent;
    }

    public abstract String getTitle();
}
