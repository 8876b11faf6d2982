/*
 * Makes test media on the fly. image draws a solid-color bitmap and saves it as PNG or JPEG by
 * file extension. exifImage writes one such JPEG and then adds a fixed set of EXIF tags. video
 * writes a placeholder file and registers a size and one frame with Robolectric's
 * MediaMetadataRetriever shadow, so the app's video code gets real-looking answers. db reaches the
 * app database from any test.
 */
package com.zalvilor.android.photoscreensaver.sources.file;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.ExifInterface;
import android.media.MediaMetadataRetriever;
import com.zalvilor.android.photoscreensaver.PhotoScreensaverApplication;
import com.zalvilor.android.photoscreensaver.db.Database;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.util.DataSource;

/**
 * Test media made at test time: images, EXIF, and videos with what the TV's decoder tells of them.
 */
public final class LocalMedia {

    /** Every video the retriever opens by file descriptor is the one registered under this key. */
    private static final String VIDEO = "video";

    /**
     * Only static helpers; no instances.
     */
    private LocalMedia() {
    }

    /**
     * Creates the folder and any missing parents, then writes the image. An existing file of the
     * same name is overwritten, which SyncNowAndStatusTest uses to change plain.jpg between syncs.
     */
    public static File image(final File dir, final String name, final int width, final int height) throws IOException {
        dir.mkdirs();
        final File file = new File(dir, name);
        final Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        // The hue comes from the name's hash. floorMod keeps it in 0..359 even when hashCode is
        // negative; for example, -10 gives 350. Rewriting the same name yields the same color.
        bitmap.eraseColor(Color.HSVToColor(new float[]{Math.floorMod(name.hashCode(), 360), 0.6f, 0.8f}));
        try (OutputStream out = new FileOutputStream(file)) {
            // Quality 80 applies only to JPEG. PNG output is lossless and ignores it.
            bitmap.compress(name.endsWith(".png") ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG, 80, out);
        }
        return file;
    }

    /** A JPEG taken 2019-05-04 10:11:12 at 48.5 N, 2.25 E, rotated (orientation 6), with a description. */
    static File exifImage(final File dir, final String name, final String description) throws IOException {
        // The base image is 40x30, landscape in pixels. Orientation 6 below is what makes readers
        // treat it as portrait.
        final File file = image(dir, name, 40, 30);
        final ExifInterface exif = new ExifInterface(file.getPath());
        exif.setAttribute(ExifInterface.TAG_DATETIME_ORIGINAL, "2019:05:04 10:11:12");
        // Degrees, minutes, seconds as rationals: 48/1,30/1,0/1 is 48.5. Longitude 2/1,15/1,0/1 is
        // 2 + 15/60 = 2.25, and the E and N refs keep both positive.
        exif.setAttribute(ExifInterface.TAG_GPS_LATITUDE, "48/1,30/1,0/1");
        exif.setAttribute(ExifInterface.TAG_GPS_LATITUDE_REF, "N");
        exif.setAttribute(ExifInterface.TAG_GPS_LONGITUDE, "2/1,15/1,0/1");
        exif.setAttribute(ExifInterface.TAG_GPS_LONGITUDE_REF, "E");
        exif.setAttribute(ExifInterface.TAG_ORIENTATION, "6");
        exif.setAttribute(ExifInterface.TAG_IMAGE_DESCRIPTION, description);
        // Nothing is written to the file until saveAttributes, which rewrites the JPEG with the
        // tags set above.
        exif.saveAttributes();
        return file;
    }

    /** A video file whose facts (size, first frame) the retriever serves, as the TV's decoder would. */
    static File video(final File dir, final String name, final int width, final int height) throws IOException {
        dir.mkdirs();
        final File file = new File(dir, name);
        try (OutputStream out = new FileOutputStream(file)) {
            // The file only holds 64 zero bytes. Its size and frame come from the shadow
            // registered below, not from decoding the file.
            out.write(new byte[64]);
        }
        // Every file descriptor the retriever opens maps to the single key VIDEO. So the size and
        // frame registered by the latest call to this method are what any video reports.
        DataSource.setFileDescriptorTransform((fd, offset) -> VIDEO);
        final DataSource source = DataSource.toDataSource(VIDEO);
        ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, String.valueOf(width));
        ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, String.valueOf(height));
        // Registers a blank frame of the video's size at time 1. The sync can draw a still for the
        // video from it.
        ShadowMediaMetadataRetriever.addFrame(source, 1, Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888));
        return file;
    }

    static Database db() {
        // The activity is only built, never created, and serves as a Context for looking up the
        // database.
        return PhotoScreensaverApplication.getDatabase(Robolectric.buildActivity(Activity.class).get());
    }
}
