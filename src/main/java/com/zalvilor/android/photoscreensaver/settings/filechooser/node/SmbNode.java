/*
 * A folder on an SMB share, held as a Uri and browsed through jcifs: listing children opens an
 * SmbFile from the Uri string, takes NetworkPhotoProvider's approved subfolders and turns each
 * canonical path back into a Uri for a child SmbNode.
 */
package com.zalvilor.android.photoscreensaver.settings.filechooser.node;

import android.content.Context;
import android.net.Uri;
import android.os.Parcel;

import com.zalvilor.android.photoscreensaver.db.Database;
import com.zalvilor.android.photoscreensaver.sources.network.NetworkPhotoProvider;

import java.io.IOException;
import java.util.List;
import java.util.Objects;
import java.util.stream.Collectors;

import jcifs.smb.SmbFile;

public class SmbNode extends UriNode {

    /**
     * Parents are not parcelled, so a restored node roots a new tree.
     */
    private SmbNode(final Parcel parcel) {
        this(null, parcel.readParcelable(Uri.class.getClassLoader()));
    }

    public SmbNode(final SmbNode parent, final Uri uri) {
        super(parent, uri);
    }

    @Override
    public String getBreadcrumb() {
        // Shown as the chooser's breadcrumb, so the screen is labelled with the server host
        // instead of the provider name.
        return getUri().getHost();
    }

    @Override
    protected List<Node> getChildrenNodes(final Context context, final Database db, final String accountId)
            throws IOException {
        final SmbFile smbFile = new SmbFile(uri.toString());
        return NetworkPhotoProvider.getApprovedSubFolders(smbFile).stream()
                .map(file -> new SmbNode(this, Uri.parse(file.getCanonicalPath())))
                .filter(Objects::nonNull)
                .collect(Collectors.toList());
    }

    public static final Creator<SmbNode> CREATOR = new Creator<>() {

        @Override
        public SmbNode createFromParcel(final Parcel parcel) {
            return new SmbNode(parcel);
        }

        @Override
        public SmbNode[] newArray(final int size) {
            return new SmbNode[size];
        }
    };
}
