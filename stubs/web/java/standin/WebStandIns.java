package standin;

import android.graphics.BitmapFactory;
import android.net.Uri;
import com.zalvilor.android.photoscreensaver.start.TvHost;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;

/**
 * Starts the web stand-ins on a folder, each on its part of it: nasa/ (images), guardian/ (galleries), aerial/
 * (videos), dropbox/ (a user's Dropbox), flickr/ (people, their photosets), facebook/ (the user's albums), places.csv
 * (the weather and the place names, see {@link Places}), google/USER-ID NAME/ (Google's sign-in and Photos for that
 * user, see {@link GooglePhotosStandIn}), and closes them all. The start
 * (-Dstart.web=DIR) and the tests use it. It also plays the TV's video decoder for the streamed videos, which
 * Robolectric's MediaMetadataRetriever knows nothing of until told: the facts of each file's header, and as the first
 * frame the still beside it (VIDEO.jpg), where there is one.
 */
public final class WebStandIns implements AutoCloseable {
    private final List<StandInServer> servers = new ArrayList<>();

    private WebStandIns() {
    }

    /** Starts a stand-in for each part that the folder holds; an empty name starts none. */
    public static WebStandIns start(final String dir) throws Exception {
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
            if (new File(root, "flickr").isDirectory()) {
                standIns.servers.add(new FlickrStandIn(new File(root, "flickr"), FlickrStandIn.HOST));
                standIns.servers.add(new FlickrStandIn(new File(root, "flickr"), FlickrStandIn.IMAGES));
            }
            if (new File(root, "facebook").isDirectory()) {
                standIns.servers.add(new FacebookStandIn(new File(root, "facebook"), FacebookStandIn.HOST));
                standIns.servers.add(new FacebookStandIn(new File(root, "facebook"), FacebookStandIn.IMAGES));
            }
            if (new File(root, "dropbox").isDirectory()) {
                for (final String host : DropboxStandIn.HOSTS) {
                    standIns.servers.add(new DropboxStandIn(host, new File(root, "dropbox")));
                }
            }
            if (new File(root, "places.csv").isFile()) {
                final Places places = new Places(new File(root, "places.csv").toPath());
                standIns.servers.add(new WeatherStandIn(places));
                standIns.servers.add(new GeocodeStandIn(places));
            }
            final File[] google = new File(root, "google").listFiles(File::isDirectory);
            if (google != null && google.length > 0) {
                standIns.servers.add(GooglePhotosStandIn.start(google[0]));
            }
        }
        return standIns;
    }

    /** The TV's decoder for a streamed video: the facts of its header (TvHost), and the still beside it as its first frame. */
    private static void decode(final File video, final String url) throws Exception {
        TvHost.video(video, Uri.parse(url));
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
