/*
 * Models one Dropbox folder as a node in the folder-chooser tree. Identity is the Dropbox path
 * alone, while the title is just the folder's own name. Children are fetched on demand: the stored
 * account is looked up by key, turned into a client, and each folder entry listed under this path
 * becomes a child that points back to this node. Parcelling keeps only name and path, so a
 * restored node has no parent.
 */
package com.zalvilor.android.photoscreensaver.settings.filechooser.node;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.dropbox.core.v2.files.FolderMetadata;
import com.zalvilor.android.photoscreensaver.db.Database;
import com.zalvilor.android.photoscreensaver.sources.dropbox.DropboxUtil;
import com.zalvilor.android.photoscreensaver.util.io.FileUtil;
import com.google.common.base.Function;
import com.google.common.collect.FluentIterable;

import java.util.List;
import java.util.Objects;

public class DropboxNode extends Node {

    /**
     * Rebuilds nodes written by writeToParcel; the parent is never parcelled, so every restored
     * node has a null parent.
     */
    public static final Parcelable.Creator CREATOR = new Parcelable.Creator() {
        @Override
        public DropboxNode createFromParcel(Parcel source) {
            return new DropboxNode(source);
        }

        @Override
        public DropboxNode[] newArray(int size) {
            return new DropboxNode[size];
        }
    };
    private final String directoryName;
    private final String path;

    /**
     * Reads in the same order writeToParcel writes: directory name first, then path.
     */
    private DropboxNode(Parcel parcel) {
        this(null, parcel.readString(), parcel.readString());
    }

    public DropboxNode(@NonNull final DropboxNode parent, @NonNull final String path) {
        this(parent, FileUtil.getName(path), path);
    }

    private DropboxNode(@Nullable DropboxNode parent, @NonNull String directoryName, @NonNull String path) {
        super(parent);
        this.directoryName = directoryName;
        this.path = path;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        final DropboxNode that = (DropboxNode) o;
        // Only the path decides equality, so nodes for one folder are equal even with different
        // parents or titles; hashCode hashes the same single field.
        return Objects.equals(path, that.path);
    }

    @NonNull
    @Override
    protected List<Node> getChildrenNodes(@NonNull final Context context, @NonNull final Database database, @NonNull final String accountKey) {
        // Asks DropboxUtil for entries of type FolderMetadata under this path and wraps each as a
        // child. Children take the lower-cased path from the metadata as their identity, so they
        // compare unequal to a node built from the same path with different casing. The returned
        // list is Guava's immutable list.
        return FluentIterable.from(DropboxUtil.listFolderResult(DropboxUtil.getAccount(database, accountKey).getData()
                .toClient(), path, FolderMetadata.class, false))
                .transform(new Function<FolderMetadata, Node>() {
                    @Override
                    public Node apply(FolderMetadata metadata) {
                        return new DropboxNode(DropboxNode.this, metadata.getName(), metadata.getPathLower());
                    }
                })
                .toList();
    }

    @NonNull
    @Override
    public String getDescription() {
        // The description shows the full path, not just the name.
        return path;
    }

    @NonNull
    public String getPath() {
        return path;
    }

    @NonNull
    @Override
    public String getTitle() {
        return directoryName;
    }

    @Override
    public int hashCode() {
        return Objects.hash(path);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order must match the private Parcel constructor's read order.
        dest.writeString(directoryName);
        dest.writeString(path);
    }
}
