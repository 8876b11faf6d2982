/*
 * Enumerates the photo sources the app knows, pairing each with a string resource for its display
 * name, a drawable resource for its icon, and the PhotoHandler that loads items of that source.
 * Handlers are built once when the enum is initialized and then shared by every caller of
 * getItemHandler, so they live as long as the enum class.
 */
package com.zalvilor.android.photoscreensaver.sources;

import android.content.Context;

import com.zalvilor.android.photoscreensaver.R;
import com.zalvilor.android.photoscreensaver.photos.ContentPhotoHandler;
import com.zalvilor.android.photoscreensaver.photos.FilePhotoHandler;
import com.zalvilor.android.photoscreensaver.photos.HttpPhotoHandler;
import com.zalvilor.android.photoscreensaver.photos.PhotoHandler;
import com.zalvilor.android.photoscreensaver.sources.amazondrive.AmazonDrivePhotoHandler;
import com.zalvilor.android.photoscreensaver.sources.dropbox.DropboxPhotoHandler;
import com.zalvilor.android.photoscreensaver.sources.google.drive.GoogleDrivePhotoHandler;
import com.zalvilor.android.photoscreensaver.sources.google.photos.GooglePhotosPhotoHandler;
import com.zalvilor.android.photoscreensaver.sources.network.NetworkPhotoHandler;

@SuppressWarnings({"UnusedDeclaration"})
public enum SourceType {

    // Several sources share a handler class (HTTP for web feeds, file for local and external
    // storage), but each constant holds its own instance.
    AERIAL(R.string.source_aerial, R.drawable.ic_airplanemode, new HttpPhotoHandler()),
    AMAZON_DRIVE(R.string.source_amazon_drive, R.drawable.ic_cloud, new AmazonDrivePhotoHandler()),
    DROPBOX(R.string.source_dropbox, R.drawable.ic_cloud, new DropboxPhotoHandler()),
    EXTERNAL(R.string.source_external, R.drawable.ic_usb, new FilePhotoHandler()),
    FACEBOOK(R.string.source_facebook, R.drawable.ic_facebook, new HttpPhotoHandler()),
    FANART(R.string.source_fanart, R.drawable.ic_tv, new HttpPhotoHandler()),
    FIVE_HUNDRED_PX(R.string.source_fivehundredpx, R.drawable.ic_photo, new HttpPhotoHandler()),
    FLICKR(R.string.source_flickr, R.drawable.ic_flickr, new HttpPhotoHandler()),
    GUARDIAN(R.string.source_guardian, R.drawable.ic_guardian, new HttpPhotoHandler()),
    GOOGLE_DRIVE(R.string.source_googledrive, R.drawable.ic_cloud, new GoogleDrivePhotoHandler()),
    GOOGLE_PHOTOS(R.string.source_googlephotos, R.drawable.ic_googlephotos, new GooglePhotosPhotoHandler()),
    LOCAL(R.string.source_local, R.drawable.ic_folder, new FilePhotoHandler()),
    MEDIA_STORE(R.string.source_mediastore, R.drawable.ic_folder, new ContentPhotoHandler()),
    NASA(R.string.source_nasa, R.drawable.ic_nasa, new HttpPhotoHandler()),
    NETWORK(R.string.source_network, R.drawable.ic_network, new NetworkPhotoHandler()),
    // Search photos keep the source type of the photo they copy; only the search album's own
    // thumbnail is loaded through this one.
    SEARCH(R.string.source_search, R.drawable.ic_search, new HttpPhotoHandler()),
    ;

    // String resource id, not text; getName(Context) turns it into the localized label.
    private final int name;
    private final int icon;
    private final PhotoHandler itemHandler;

    SourceType(final int name, final int icon, final PhotoHandler itemHandler) {
        this.name = name;
        this.icon = icon;
        this.itemHandler = itemHandler;
    }

    public int getIcon() {
        return icon;
    }

    // Returns the shared instance, not a fresh one, so any state the handler keeps is seen by all
    // its users.
    public PhotoHandler getItemHandler() {
        return itemHandler;
    }

    // Returns the raw resource id, for places that take an id; it needs no Context.
    public int getName() {
        return name;
    }

    // Resolves the resource through the given context, so the result follows that context's
    // locale.
    public String getName(final Context context) {
        return context.getString(this.name);
    }
}
