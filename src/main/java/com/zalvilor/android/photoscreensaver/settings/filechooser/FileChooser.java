/*
 * Contract for one level of a browsable folder tree: a node reports its parent and loads its child
 * folders, which may need I/O.
 */
package com.zalvilor.android.photoscreensaver.settings.filechooser;

import android.content.Context;

import com.zalvilor.android.photoscreensaver.db.Database;
import com.zalvilor.android.photoscreensaver.settings.filechooser.node.Node;

import java.io.IOException;
import java.util.List;

public interface FileChooser {

    Node getParent();

    List<Node> getChildren(final Context context, final Database db, final String accountId)
            throws IOException;
}
