package com.zalvilor.android.photoscreensaver.sources.file;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.job.JobInfo;
import android.app.job.JobParameters;
import android.app.job.JobScheduler;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.ExifInterface;
import android.media.MediaMetadataRetriever;
import android.os.UserHandle;
import android.os.storage.StorageManager;
import android.os.storage.StorageVolume;
import com.zalvilor.android.photoscreensaver.PhotoScreensaverApplication;
import com.zalvilor.android.photoscreensaver.db.Database;
import com.zalvilor.android.photoscreensaver.photos.downloader.PhotoDownloadService;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.UUID;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.util.DataSource;

/**
 * Test media made at test time (images, EXIF, videos, storage volumes) and the TV's part of a
 * sync: running the jobs that the app scheduled.
 */
final class LocalMedia {

    /** Every video the retriever opens by file descriptor is the one registered under this key. */
    private static final String VIDEO = "video";

    private LocalMedia() {
    }

    static File image(final File dir, final String name, final int width, final int height) throws IOException {
        dir.mkdirs();
        final File file = new File(dir, name);
        final Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.HSVToColor(new float[]{Math.floorMod(name.hashCode(), 360), 0.6f, 0.8f}));
        try (OutputStream out = new FileOutputStream(file)) {
            bitmap.compress(name.endsWith(".png") ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG, 80, out);
        }
        return file;
    }

    /** A JPEG taken 2019-05-04 10:11:12 at 48.5 N, 2.25 E, rotated (orientation 6), with a description. */
    static File exifImage(final File dir, final String name, final String description) throws IOException {
        final File file = image(dir, name, 40, 30);
        final ExifInterface exif = new ExifInterface(file.getPath());
        exif.setAttribute(ExifInterface.TAG_DATETIME_ORIGINAL, "2019:05:04 10:11:12");
        exif.setAttribute(ExifInterface.TAG_GPS_LATITUDE, "48/1,30/1,0/1");
        exif.setAttribute(ExifInterface.TAG_GPS_LATITUDE_REF, "N");
        exif.setAttribute(ExifInterface.TAG_GPS_LONGITUDE, "2/1,15/1,0/1");
        exif.setAttribute(ExifInterface.TAG_GPS_LONGITUDE_REF, "E");
        exif.setAttribute(ExifInterface.TAG_ORIENTATION, "6");
        exif.setAttribute(ExifInterface.TAG_IMAGE_DESCRIPTION, description);
        exif.saveAttributes();
        return file;
    }

    /** A video file whose facts (size, first frame) the retriever serves, as the TV's decoder would. */
    static File video(final File dir, final String name, final int width, final int height) throws IOException {
        dir.mkdirs();
        final File file = new File(dir, name);
        try (OutputStream out = new FileOutputStream(file)) {
            out.write(new byte[64]);
        }
        DataSource.setFileDescriptorTransform((fd, offset) -> VIDEO);
        final DataSource source = DataSource.toDataSource(VIDEO);
        ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, String.valueOf(width));
        ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, String.valueOf(height));
        ShadowMediaMetadataRetriever.addFrame(source, 1, Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888));
        return file;
    }

    /** Mounts a folder as a storage volume: the primary (internal) one, or a removable drive. */
    static StorageVolume mount(final Application app, final File path, final String description, final boolean removable) {
        path.mkdirs();
        final StorageVolume volume = new StorageVolume(description, path, path, description, !removable, removable,
                false, false, false, 0, UserHandle.getUserHandleForUid(0), UUID.randomUUID(),
                removable ? "1234-5678" : null, "mounted");
        shadowOf(app.getSystemService(StorageManager.class)).addStorageVolume(volume);
        return volume;
    }

    static Database db() {
        return PhotoScreensaverApplication.getDatabase(Robolectric.buildActivity(Activity.class).get());
    }

    /** Runs every one-off job the app scheduled, as the TV's job scheduler would, and waits for its end. */
    static void runSyncJobs(final Application app) throws InterruptedException {
        final JobScheduler scheduler = app.getSystemService(JobScheduler.class);
        for (final JobInfo job : scheduler.getAllPendingJobs()) {
            if (job.isPeriodic()) {
                continue;
            }
            scheduler.cancel(job.getId());
            final ServiceController<PhotoDownloadService> controller = Robolectric.buildService(PhotoDownloadService.class).create();
            controller.get().onStartJob(new JobParameters(null, null, job.getId(), job.getExtras(), null, null, 0,
                    false, false, false, null, null, null));
            while (!shadowOf(controller.get()).getIsJobFinished()) {
                Thread.sleep(20);
                ShadowLooper.idleMainLooper();
            }
            controller.destroy();
        }
        ShadowLooper.idleMainLooper();
    }
}
