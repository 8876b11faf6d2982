/*
 * Checks two rules of the local file sync without running a sync job. The first test reads EXIF
 * through ImageMetadataReader: place, orientation, description and date, and what comes back when
 * an image has no EXIF. The second test builds a folder tree and asks a LocalPhotoProvider
 * directly which albums and which files it keeps. All files are made at test time by LocalMedia
 * inside a TemporaryFolder.
 */
package com.zalvilor.android.photoscreensaver.sources.file;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.media.ExifInterface;
import com.google.common.collect.Iterables;
import com.google.common.io.Files;
import com.zalvilor.android.photoscreensaver.db.dao.album.Album;
import com.zalvilor.android.photoscreensaver.db.dao.photo.Photo;
import com.zalvilor.android.photoscreensaver.sources.file.local.LocalPhotoProvider;
import com.zalvilor.android.photoscreensaver.sources.file.local.data.LocalAccountData;
import com.zalvilor.android.photoscreensaver.util.metadata.ImageMetadataReader;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.StreamSupport;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/** The rules the file sync rests on: what EXIF gives a photo, and which folders and files are skipped. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FileRulesTest {

    /**
     * JUnit gives each test a new empty folder and deletes it afterwards, so files from one test
     * never reach another.
     */
    @Rule
    public TemporaryFolder temp = new TemporaryFolder();

    @Test
    public void exifGivesDateTakenPlaceOrientationAndDescriptionAndNothingWithoutIt() throws Exception {
        // exifImage writes a 40x30 JPEG tagged with orientation 6, a GPS position, an original
        // date and the given description.
        final ImageMetadataReader tagged = new ImageMetadataReader(Files.asByteSource(
                LocalMedia.exifImage(temp.getRoot(), "tagged.jpg", "The Colosseum")));
        // The latitude is stored as the rational triple 48/1,30/1,0/1, which is 48 degrees and 30
        // minutes, so 48 + 30/60 = 48.5.
        assertEquals(48.5, tagged.getLocation().get().getLatitude(), 1e-6);
        assertEquals(6, tagged.getOrientation());
        assertTrue(tagged.isPortrait()); // 40x30, turned by orientation 6
        assertEquals("The Colosseum", tagged.getDescription());

        // The original date wins over the file's plain date time; without it the plain one is used.
        final File dated = LocalMedia.image(temp.getRoot(), "dated.jpg", 30, 40);
        // Each saveAttributes rewrites dated.jpg in place, and each check below builds a new
        // reader from the file's current bytes, so it sees exactly the tags saved so far.
        final ExifInterface exif = new ExifInterface(dated.getPath());
        exif.setAttribute(ExifInterface.TAG_DATETIME, "2001:02:03 04:05:06");
        exif.saveAttributes();
        // With only the plain date time set, 2001:02:03 04:05:06 is read as UTC: 981173106 seconds
        // after the epoch, here in milliseconds.
        assertEquals(981173106000L, new ImageMetadataReader(Files.asByteSource(dated)).getDateTime().get().getTime());
        exif.setAttribute(ExifInterface.TAG_DATETIME_ORIGINAL, "2019:05:04 10:11:12");
        exif.saveAttributes();
        // The plain tag is still there, but the original date now wins: 2019:05:04 10:11:12 read
        // as UTC gives 1556964672000 ms.
        assertEquals(1556964672000L, new ImageMetadataReader(Files.asByteSource(dated)).getDateTime().get().getTime());

        // This PNG is written with no EXIF tags, so the date, place and description all come back
        // absent.
        final ImageMetadataReader plain = new ImageMetadataReader(Files.asByteSource(
                LocalMedia.image(temp.getRoot(), "plain.png", 30, 40)));
        assertFalse(plain.getDateTime().isPresent());
        assertFalse(plain.getLocation().isPresent());
        assertNull(plain.getDescription());
        // Portrait still comes from the pixel size alone: 30 wide by 40 high.
        assertTrue(plain.isPortrait());
    }

    @Test
    public void hiddenAndNomediaFoldersAndHiddenUnknownOrUnreadableFilesAreSkipped() throws Exception {
        final Application app = RuntimeEnvironment.getApplication();
        // Without this grant, a sync reports missing permissions instead of reading files, as
        // LocalSourceErrorsTest shows.
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        // The root folder's name, Photos, becomes the title of the first album.
        final File root = temp.newFolder("Photos");
        LocalMedia.image(root, "kept.jpg", 40, 30);
        LocalMedia.image(root, ".hidden.jpg", 40, 30);
        Files.asCharSink(new File(root, "notes.txt"), StandardCharsets.UTF_8).write("not a photo");
        Files.asCharSink(new File(root, "broken.jpg"), StandardCharsets.UTF_8).write("not a jpeg");
        LocalMedia.image(new File(root, "Kept"), "a.jpg", 40, 30);
        LocalMedia.image(new File(root, ".Hidden"), "b.jpg", 40, 30);
        LocalMedia.image(new File(root, "NoMedia"), "c.jpg", 40, 30);
        new File(root, "NoMedia/.nomedia").createNewFile();
        LocalMedia.image(new File(root, "Kept/NoMedia"), "d.jpg", 40, 30);
        new File(root, "Kept/NoMedia/.nomedia").createNewFile();

        // The provider is built straight from account data, with no saved account and no sync job.
        // Only its album and photo listings are checked.
        final LocalPhotoProvider provider = new LocalPhotoProvider(app, LocalMedia.db(), null,
                LocalAccountData.create(new LocalAccountData(root.getPath(), false)));
        final List<String> albums = StreamSupport.stream(provider.loadAlbums().spliterator(), false)
                .map(Album::getTitle).collect(Collectors.toList());
        // Photos and Kept are kept, in that order. .Hidden starts with a dot and is skipped.
        // NoMedia and Kept/NoMedia each hold a .nomedia file and are skipped, even when nested
        // below a kept folder.
        assertEquals(List.of("Photos", "Kept"), albums);
        // Index 0 is the root album, Photos, by the order asserted just above.
        final Album photos = Iterables.get(provider.loadAlbums(), 0);
        final List<String> files = StreamSupport.stream(provider.loadAlbumPhotos(photos, null, false).spliterator(), false)
                .map(Photo::getFilename).collect(Collectors.toList());
        // Of the root's four files, only kept.jpg is kept. .hidden.jpg starts with a dot,
        // notes.txt is not an image, and broken.jpg has a .jpg name but cannot be decoded.
        assertEquals(List.of("kept.jpg"), files);
    }
}
