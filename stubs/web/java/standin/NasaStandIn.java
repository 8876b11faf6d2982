package standin;

import com.sun.net.httpserver.HttpExchange;
import java.io.File;
import java.io.IOException;
import java.net.URI;
import java.nio.file.Path;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Stands in for NASA's image of the day (www.nasa.gov): the RSS 2.0 feed /rss/dyn/lg_image_of_the_day.rss with one
 * item per image of the folder it is given (newest file first; the title made from the file name, the date from the
 * file's time, the enclosure the image itself), and the image styles that the app asks for: full_width_feature (the
 * image scaled to 1600 pixels wide) and image_card_4x3_ratio (a 400x300 crop).
 */
public class NasaStandIn extends StandInServer {
    private static final String FILES = "/sites/default/files/";
    private static final String IMAGES = "thumbnails/image/";

    private final File folder;

    public NasaStandIn(final File folder) throws IOException {
        super("www.nasa.gov", 443);
        this.folder = folder;
    }

    @Override
    protected void serve(final HttpExchange exchange, final URI uri) throws IOException {
        final String path = uri.getPath();
        if (path.equals("/rss/dyn/lg_image_of_the_day.rss")) {
            send(exchange, "application/rss+xml", feed());
        } else if (path.startsWith(FILES + IMAGES)) {
            sendFile(exchange, image(path.substring((FILES + IMAGES).length())));
        } else if (path.startsWith(FILES + "styles/full_width_feature/public/" + IMAGES)) {
            sendScaled(exchange, image(path.substring(path.lastIndexOf('/') + 1)).toFile(), 1600, 0);
        } else if (path.startsWith(FILES + "styles/image_card_4x3_ratio/public/" + IMAGES)) {
            sendScaled(exchange, image(path.substring(path.lastIndexOf('/') + 1)).toFile(), 400, 300);
        } else {
            send(exchange, 404, "text/plain", new byte[0]);
        }
    }

    private Path image(final String name) {
        return new File(folder, new File(name).getName()).toPath();
    }

    private String feed() {
        final SimpleDateFormat rfc822 = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss Z", Locale.ENGLISH);
        rfc822.setTimeZone(TimeZone.getTimeZone("UTC"));
        final StringBuilder rss = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<rss version=\"2.0\"><channel>"
                + "<title>NASA Image of the Day</title><link>https://www.nasa.gov/</link><description>Images</description>\n");
        final File[] images = folder.listFiles((dir, name) -> name.matches("(?i).*\\.(jpe?g|png)"));
        Arrays.sort(images, Comparator.comparingLong(File::lastModified).reversed().thenComparing(File::getName));
        for (final File image : images) {
            final String url = "https://www.nasa.gov" + FILES + IMAGES + encode(image.getName());
            rss.append("<item><title>").append(html(title(image.getName()))).append("</title><link>").append(url)
                    .append("</link><pubDate>").append(rfc822.format(new Date(image.lastModified())))
                    .append("</pubDate><enclosure url=\"").append(url).append("\" length=\"").append(image.length())
                    .append("\" type=\"image/").append(image.getName().endsWith("png") ? "png" : "jpeg")
                    .append("\"/></item>\n");
        }
        return rss.append("</channel></rss>\n").toString();
    }
}
