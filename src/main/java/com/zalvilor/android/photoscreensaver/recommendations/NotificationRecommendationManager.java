/*
 * Posts album recommendations as system notifications, one per album, keyed by the album id as tag
 * and the id's hashCode as numeric id, so posting the same album again replaces its notification.
 * recommend loads a thumbnail through the photo cache, builds the notification with a pending
 * intent that opens the album's photo grid, posts it, then prunes so that only the
 * MAX_RECOMMENDATIONS newest-published albums stay shown. clean cancels active notifications
 * posted outside the seven-day window shared with RecommendationManager. The database and photo
 * cache opened in the constructor stay open until stop is called.
 */
package com.zalvilor.android.photoscreensaver.recommendations;

import android.annotation.TargetApi;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.TaskStackBuilder;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.service.notification.StatusBarNotification;
import android.support.v4.app.o;
import android.util.Size;
import android.widget.ImageView;

import com.zalvilor.android.photoscreensaver.R;
import com.zalvilor.android.photoscreensaver.db.Database;
import com.zalvilor.android.photoscreensaver.db.entities.Album;
import com.zalvilor.android.photoscreensaver.db.entities.Photo;
import com.zalvilor.android.photoscreensaver.db.entities.Source;
import com.zalvilor.android.photoscreensaver.gallery.GalleryBrowseActivity;
import com.zalvilor.android.photoscreensaver.photos.PhotoContentProvider;
import com.zalvilor.android.photoscreensaver.photos.cache.PhotoCache;
import com.zalvilor.android.photoscreensaver.photos.downloader.PhotoDownloadService;
import com.zalvilor.android.photoscreensaver.settings.SettingsHelper;
import com.zalvilor.android.photoscreensaver.ui.models.PhotoGridViewWithParentAlbumActivity;
import com.google.common.base.Optional;
import com.google.common.collect.Iterables;
import com.google.common.collect.Sets;

import java.io.IOException;
import java.util.Arrays;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.SortedSet;

import org.slf4j.Logger;
import org.slf4j.b_2;

/**
 * Built only by RecommendationManager.create, which checks for API 23 and the leanback feature;
 * NotificationManager.getActiveNotifications needs API 23.
 */
@TargetApi(Build.VERSION_CODES.M)
public class NotificationRecommendationManager extends RecommendationManager {

    private static final Logger LOG = b_2.a(NotificationRecommendationManager.class);
    /**
     * Package name of PhotoDownloadService, used only as the prefix of the per-album intent
     * action.
     */
    private static final String PACKAGE
            = PhotoDownloadService.class.getPackage().getName();
    /**
     * The %s is filled with the album tag, giving each album its own action; pending intents that
     * differ only in extras count as equal, so without this FLAG_UPDATE_CURRENT would make every
     * recommendation open the last album posted.
     */
    private static final String OPEN_ALBUM_ACTION = PACKAGE + ".OPEN_ALBUM.%s";
    /**
     * Thumbnail target size; getThumbnail centre-crops the album thumbnail to it.
     */
    private static final android.util.Size THUMBNAIL_SIZE = new android.util.Size(960, 540);

    private final Context context;
    private final Database db;
    private final PhotoCache photoCache;
    private final NotificationManager notificationManager;

    public NotificationRecommendationManager(final Context context) {
        this.context = context;
        this.db = Database.open(context);
        this.notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        final SettingsHelper settingsHelper = SettingsHelper.load(context);
        this.photoCache = new PhotoCache(db, settingsHelper, context);
    }

    /**
     * Lists this app's currently shown notifications; a NullPointerException is turned into an
     * empty list, so clean and pruneExtraNotifications then do nothing.
     */
    private List<StatusBarNotification> getActiveNotifications() {
        try {
            return Arrays.asList(this.notificationManager.getActiveNotifications());
        } catch (NullPointerException e) {
            return Collections.emptyList();
        }
    }

    /**
     * Releases the database and photo cache opened in the constructor; recommend and pruning use
     * both, so this must be the last call.
     */
    @Override
    public void stop() {
        db.close();
        photoCache.close();
    }

    @Override
    public void clean() {
        // A notification posted eight days before now fails withinRecommendationDate (more than
        // seven days old) and is cancelled; one posted yesterday is kept.
        final long now = System.currentTimeMillis();
        for (final StatusBarNotification n : getActiveNotifications()) {
            if (!withinRecommendationDate(now, n.getPostTime())) {
                LOG.b("Removing existing recommendation: {}", n.getTag());
                this.notificationManager.cancel(n.getTag(), n.getId());
            }
        }
    }

    @Override
    protected boolean recommend(final Album album) {
        // Without a thumbnail no notification is posted and false is returned, so the base loop
        // tries the next album without counting this one.
        final Optional<Bitmap> thumbnail = getThumbnail(album);
        if (!thumbnail.isPresent()) {
            LOG.b("Failed to load thumbnail for recommendation: {}", album.getTitle());
            return false;
        }

        // The photo count is passed twice: once to choose the plural form, once as the format
        // argument.
        final String subtitle = this.context.getResources().getQuantityString(R.plurals.gallery_photos, album.getNumPhotos(), album.getNumPhotos());
        // priority 0 is the default priority; the category marks this as a recommendation
        final o.d builder = new o.d(this.context)
                .c(true)
                .a(false)
                .b(0)
                .a("recommendation")
                .b(true)
                .a((CharSequence) album.getTitle())
                .b((CharSequence) subtitle)
                .a(thumbnail.get())
                .a(album.getSource().getIcon())
                .a(buildPendingIntent(album));

        // A photo from the album, if any, supplies the background: its id becomes a
        // PhotoContentProvider URI stored as a string under android.backgroundImageUri.
        final Optional<Photo> photo = this.db.photos().findInAlbum(album);
        if (photo.isPresent()) {
            final Uri backgroundUri = PhotoContentProvider.makeUri(photo.get().getId());
            builder.a().putSerializable("android.backgroundImageUri", backgroundUri.toString());
        }

        final Notification notification = new o.b(builder).a();

        LOG.c("Recommending {}", album.getTitle());
        // Same tag and id as remove(Album) and pruneExtraNotifications use, so these can later
        // cancel exactly this notification.
        notificationManager.notify(getTag(album), getId(album), notification);
        // Pruning runs after notify so the new notification is counted; if it belongs to an older
        // album it may be cancelled at once.
        pruneExtraNotifications();

        return true;
    }

    /**
     * With more than MAX_RECOMMENDATIONS active notifications, each tag is looked up as an album
     * id; unknown tags are cancelled, and the known albums, sorted newest published first, lose
     * everything past the first three. Example: five notifications, one for a deleted album: that
     * one is cancelled, four albums remain, and the oldest of them is removed.
     */
    private void pruneExtraNotifications() {
        final List<StatusBarNotification> notifications = getActiveNotifications();
        if (notifications.size() > MAX_RECOMMENDATIONS) {
            final SortedSet<Album> albums = Sets.newTreeSet(ALBUM_AGE_ORDERING);
            for (final StatusBarNotification notification : notifications) {
                final Album album = db.albums().findById(notification.getTag()).orNull();
                if (album != null) {
                    albums.add(album);
                } else {
                    remove(notification);
                }
            }

            for (final Album album : Iterables.skip(albums, MAX_RECOMMENDATIONS)) {
                remove(album);
            }
        }
    }

    /**
     * Cancels by the notification's own tag and id, for notifications whose album no longer
     * exists.
     */
    private void remove(final StatusBarNotification notification) {
        notificationManager.cancel(notification.getTag(), notification.getId());
    }

    @Override
    public void remove(final Album album) {
        LOG.b("Removing recommendation: {}", album.getTitle());
        notificationManager.cancel(getTag(album), getId(album));
    }

    /**
     * Absent when the album has no thumbnail source, the cache returns nothing, or loading throws
     * IOException; the drawable is cast to BitmapDrawable to get its bitmap.
     */
    private Optional<Bitmap> getThumbnail(final Album album) {
        try {
            final Source thumbnail = album.getThumbnail();
            if (thumbnail == null) {
                return Optional.absent();
            }

            final Optional<Drawable> photo = photoCache.loadThumbnail(thumbnail, THUMBNAIL_SIZE, ImageView.ScaleType.CENTER_CROP);
            if (photo.isPresent()) {
                return Optional.of(((BitmapDrawable) photo.get()).getBitmap());
            }
        } catch (IOException e) {
            LOG.d("Error loading album thumbnail", e);
        }
        return Optional.absent();
    }

    /**
     * Opens PhotoGridViewWithParentAlbumActivity with the album id in the album extra; the parent
     * stack declared for GalleryBrowseActivity is put beneath it for back navigation. Request code
     * 0 is shared by all albums, so the per-album action is what keeps their intents apart.
     */
    private PendingIntent buildPendingIntent(final Album album) {
        final Intent resultIntent = new Intent(String.format(OPEN_ALBUM_ACTION, getTag(album)));
        resultIntent.setClass(this.context, PhotoGridViewWithParentAlbumActivity.class);

        resultIntent.putExtra("album", album.getId());

        final TaskStackBuilder stackBuilder = TaskStackBuilder.create(this.context);
        stackBuilder.addParentStack(GalleryBrowseActivity.class);
        stackBuilder.addNextIntent(resultIntent);

        return stackBuilder.getPendingIntent(0, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    /**
     * The tag is the album id itself, which lets pruneExtraNotifications find the album again with
     * findById.
     */
    private static String getTag(final Album album) {
        return album.getId();
    }

    /**
     * Notifications are told apart by tag and id together, so two ids with the same hashCode still
     * get separate notifications because their tags differ.
     */
    private static int getId(final Album album) {
        return album.getId().hashCode();
    }
}
