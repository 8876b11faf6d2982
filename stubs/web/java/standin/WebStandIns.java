package standin;

import android.graphics.BitmapFactory;
import android.media.MediaMetadataRetriever;
import com.drew.imaging.ImageMetadataReader;
import com.drew.imaging.ImageProcessingException;
import com.drew.metadata.Metadata;
import com.drew.metadata.MetadataException;
import com.drew.metadata.mp4.Mp4Directory;
import com.drew.metadata.mp4.media.Mp4VideoDirectory;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;

/**
 * Starts the web stand-ins on a folder, each on its part of it: nasa/ (images), guardian/ (galleries), aerial/
 * (videos), places.csv (the weather and the place names, see {@link Places}), and closes them all. The start
 * (-Dstart.web=DIR) and the tests use it. It also plays the TV's video decoder for the streamed videos, which
 * Robolectric's MediaMetadataRetriever knows nothing of until told: their width, height and duration, read from each
 * file's own header, and as their first frame the still beside them (VIDEO.jpg), where there is one.
 */
public final class WebStandIns implements AutoCloseable {
    private final List<StandInServer> servers = new ArrayList<>();

    private WebStandIns() {
    }

    /** Starts a stand-in for each part that the folder holds; an empty name starts none. */
    public static WebStandIns start(final String dir) throws IOException {
        final WebStandIns standIns = new WebStandIns();
        if (!dir.isEmpty()) {
            final File root = new File(dir);
            if (new File(root, "nasa").isDirectory()) {
                standIns.servers.add(new NasaStandIn(new File(root, "nasa")));
            }
            if (new File(root, "guardian").isDirectory()) {
                standIns.servers.add(new GuardianStandIn(new File(root, "guardian")));
            }
            if (new File(root, "aerial").isDirectory()) {
                final AerialStandIn aerial = new AerialStandIn(new File(root, "aerial"));
                standIns.servers.add(aerial);
                for (final File video : aerial.videos()) {
                    decode(video, AerialStandIn.VIDEOS + StandInServer.encode(video.getName()));
                }
            }
            if (new File(root, "places.csv").isFile()) {
                final Places places = new Places(new File(root, "places.csv").toPath());
                standIns.servers.add(new WeatherStandIn(places));
                standIns.servers.add(new GeocodeStandIn(places));
            }
        }
        return standIns;
    }

    private static void decode(final File video, final String url) throws IOException {
        try {
            final Metadata metadata = ImageMetadataReader.readMetadata(video);
            final Mp4VideoDirectory track = metadata.getFirstDirectoryOfType(Mp4VideoDirectory.class);
            final Mp4Directory movie = metadata.getFirstDirectoryOfType(Mp4Directory.class);
            if (track != null && movie != null) {
                ShadowMediaMetadataRetriever.addMetadata(url, MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, track.getString(Mp4VideoDirectory.TAG_WIDTH));
                ShadowMediaMetadataRetriever.addMetadata(url, MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, track.getString(Mp4VideoDirectory.TAG_HEIGHT));
                ShadowMediaMetadataRetriever.addMetadata(url, MediaMetadataRetriever.METADATA_KEY_DURATION, String.valueOf(
                        movie.getLong(Mp4Directory.TAG_DURATION) * 1000 / movie.getLong(Mp4Directory.TAG_TIME_SCALE)));
            }
        } catch (final ImageProcessingException | MetadataException e) {
            throw new IOException(video + ": " + e.getMessage(), e);
        }
        final File still = new File(video.getParentFile(), video.getName().replaceFirst("\\.[^.]*$", ".jpg"));
        if (still.isFile()) {
            // getFrameAtTime() asks for the frame at 1 µs
            final byte[] jpeg = Files.readAllBytes(still.toPath());
            ShadowMediaMetadataRetriever.addFrame(url, 1, BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length));
        }
    }

    @Override
    public void close() {
        servers.forEach(StandInServer::close);
    }
}
