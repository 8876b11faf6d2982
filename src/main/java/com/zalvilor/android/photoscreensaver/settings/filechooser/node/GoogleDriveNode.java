/*
 * Models one Google Drive folder in the folder-chooser tree, identified by its Drive file id, with
 * the folder name kept for display. Children are listed on demand: the account is loaded by key,
 * turned into a Drive client, and each subfolder returned by GoogleDrivePhotoProvider becomes a
 * child with this node as parent. A readable path is built by walking up the parents and joining
 * names with slashes. Only id and name survive parcelling, so a restored node loses its parent and
 * its path shrinks to its bare name.
 */
package com.zalvilor.android.photoscreensaver.settings.filechooser.node;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.zalvilor.android.photoscreensaver.db.Database;
import com.zalvilor.android.photoscreensaver.db.dao.account.Account;
import com.zalvilor.android.photoscreensaver.sources.google.drive.GoogleDrivePhotoProvider;
import com.zalvilor.android.photoscreensaver.sources.google.drive.data.GoogleDriveAccountData;
import com.google.api.services.drive.Drive;
import com.google.api.services.drive.model.File;
import com.google.common.base.Preconditions;
import com.google.common.collect.Lists;
import java.util.Optional;

import java.util.List;
import java.util.Objects;

public class GoogleDriveNode extends Node {

    /**
     * Rebuilds nodes written by writeToParcel, always without a parent.
     */
    public static final Parcelable.Creator CREATOR = new Parcelable.Creator() {
        @Override
        public GoogleDriveNode createFromParcel(Parcel source) {
            return new GoogleDriveNode(source);
        }

        @Override
        public GoogleDriveNode[] newArray(int size) {
            return new GoogleDriveNode[size];
        }
    };
    private final String id;
    private final String directoryName;

    /**
     * Reads id before name, mirroring writeToParcel; the null parent makes getDirectoryPath return
     * just the name afterwards.
     */
    private GoogleDriveNode(Parcel parcel) {
        this(null, parcel.readString(), parcel.readString());
    }

    public GoogleDriveNode(@Nullable final GoogleDriveNode parent, @NonNull final String id, @NonNull String directoryName) {
        super(parent);
        this.id = id;
        this.directoryName = directoryName;
    }

    /**
     * checkState throws IllegalStateException naming the key when no Google Drive account is
     * stored, so listing children of a removed account fails instead of returning an empty list.
     */
    private static Drive getDriveAccount(@NonNull final Context context, @NonNull final Database database, @NonNull final String accountKey) {
        final Optional<Account<GoogleDriveAccountData>> account = database.accounts().get(accountKey, GoogleDriveAccountData.class);
        Preconditions.checkState(account.isPresent(), "Unable to find account %s", accountKey);
        return account.get().getData().toClient(context);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        final GoogleDriveNode that = (GoogleDriveNode) o;
        // Equality uses the Drive id only, so two folders with the same name in different places
        // stay distinct.
        return Objects.equals(id, that.id);
    }

    @NonNull
    @Override
    protected List<Node> getChildrenNodes(@NonNull final Context context, @NonNull final Database database, @NonNull final String accountKey) {
        final Drive drive = getDriveAccount(context, database, accountKey);
        final List<Node> result = Lists.newArrayList();
        // Each child keeps this node as parent, which is what lets getDirectoryPath rebuild the
        // full path later.
        for (File file : GoogleDrivePhotoProvider.listSubFolders(drive, id)) {
            result.add(new GoogleDriveNode(this, file.getId(), file.getName()));
        }
        return result;
    }

    @NonNull
    @Override
    public String getDescription() {
        return getDirectoryPath();
    }

    @NonNull
    public String getDirectoryName() {
        return directoryName;
    }

    @NonNull
    public String getDirectoryPath() {
        // Recurses through the parent's getDescription, which for a Drive parent is its own
        // directory path; for example, Root then Photos then Trips yields "Root/Photos/Trips".
        if (getParent() != null) return getParent().getDescription() + "/" + directoryName;
        return directoryName;
    }

    public String getId() {
        return id;
    }

    @NonNull
    @Override
    public String getTitle() {
        return directoryName;
    }

    @Override
    public int hashCode() {
        return Objects.hash(id);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order must match the private Parcel constructor: id first, then name.
        dest.writeString(id);
        dest.writeString(directoryName);
    }
}
