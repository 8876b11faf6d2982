package standin;

import com.sun.net.httpserver.HttpExchange;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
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
import javax.imageio.ImageIO;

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
            sendStyle(exchange, path, 1600, 0);
        } else if (path.startsWith(FILES + "styles/image_card_4x3_ratio/public/" + IMAGES)) {
            sendStyle(exchange, path, 400, 300);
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
            final String url = "https://www.nasa.gov" + FILES + IMAGES + image.getName();
            rss.append("<item><title>").append(title(image.getName())).append("</title><link>").append(url)
                    .append("</link><pubDate>").append(rfc822.format(new Date(image.lastModified())))
                    .append("</pubDate><enclosure url=\"").append(url).append("\" length=\"").append(image.length())
                    .append("\" type=\"image/").append(image.getName().endsWith("png") ? "png" : "jpeg")
                    .append("\"/></item>\n");
        }
        return rss.append("</channel></rss>\n").toString();
    }

    /** "saturn_rings-2.jpg" gives "Saturn rings 2". */
    static String title(final String name) {
        final String words = name.replaceFirst("\\.[^.]*$", "").replaceAll("[_-]+", " ").trim();
        final String title = words.isEmpty() ? name : Character.toUpperCase(words.charAt(0)) + words.substring(1);
        return title.replace("&", "&amp;").replace("<", "&lt;");
    }

    /** Scales the image to the width, then crops it to the height (0: keeps the aspect). */
    private void sendStyle(final HttpExchange exchange, final String path, final int width, final int height)
            throws IOException {
        final File file = image(path.substring(path.lastIndexOf('/') + 1)).toFile();
        final BufferedImage image = file.isFile() ? ImageIO.read(file) : null;
        if (image == null) {
            send(exchange, 404, "text/plain", new byte[0]);
            return;
        }
        final int scaledHeight = Math.max(1, image.getHeight() * width / image.getWidth());
        final int outHeight = height == 0 ? scaledHeight : height;
        final BufferedImage out = new BufferedImage(width, outHeight, BufferedImage.TYPE_INT_RGB);
        final Graphics2D graphics = out.createGraphics();
        graphics.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);
        graphics.drawImage(image, 0, (outHeight - scaledHeight) / 2, width, scaledHeight, null);
        graphics.dispose();
        final ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        ImageIO.write(out, "jpg", bytes);
        send(exchange, 200, "image/jpeg", bytes.toByteArray());
    }
}
