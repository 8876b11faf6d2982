/*
 * A folder on the device's own storage, identified by a file Uri; its children are the approved
 * subfolders that FilePhotoProvider lists for the matching File, each wrapped as a LocalNode whose
 * parent is this node.
 */
package com.zalvilor.android.photoscreensaver.settings.filechooser.node;

import android.content.Context;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

import com.zalvilor.android.photoscreensaver.db.Database;
import com.zalvilor.android.photoscreensaver.sources.file.FilePhotoProvider;
import com.zalvilor.android.photoscreensaver.util.io.FileUtil;

import java.io.File;
import java.util.List;
import java.util.stream.Collectors;

public class LocalNode extends UriNode {

    /**
     * Rebuilds from the Uri that UriNode.writeToParcel wrote; the parent is not stored, so a
     * restored node has a null parent and back navigation stops there.
     */
    private LocalNode(final Parcel parcel) {
        this(null, parcel.readParcelable(Uri.class.getClassLoader()));
    }

    public LocalNode(final LocalNode parent, final Uri uri) {
        super(parent, uri);
    }

    @Override
    protected List<Node> getChildrenNodes(final Context context, final Database db, final String accountId) {
        final List<File> children = FilePhotoProvider.listApprovedChildrenFolders(FileUtil.fromUri(uri));
        return children.stream().map(file -> new LocalNode(this, Uri.fromFile(file))).collect(Collectors.toList());
    }

    public static final android.os.Parcelable.Creator<LocalNode> CREATOR = new Parcelable.Creator<>() {

        @Override
        public LocalNode createFromParcel(final Parcel parcel) {
            return new LocalNode(parcel);
        }

        @Override
        public LocalNode[] newArray(final int size) {
            return new LocalNode[size];
        }
    };
}
