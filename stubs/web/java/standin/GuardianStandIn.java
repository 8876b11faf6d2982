package standin;

import com.sun.net.httpserver.HttpExchange;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import javax.imageio.ImageIO;

/**
 * Stands in for the Guardian's picture galleries (www.theguardian.com). The folder it is given holds a folder per
 * section of the site (world, fashion, ...), each holding a folder per gallery (its name the headline, its time the
 * date); the galleries of the section news form the series "ten best photographs of the day". It serves the series page and the listing pages /inpictures/all?page=N (20 galleries a page, newest
 * first) with the ItemList script and the headline links that the app reads, each gallery page with its images in the
 * page's "gu" script (srcsets, ratio, caption, credit), and the images at the widths the srcsets name. An image's
 * caption and credit come from a text file beside it (IMAGE.txt: the place, shown in bold, then the caption, then the
 * credit, a line each); without one the caption is made from the file name.
 */
public class GuardianStandIn extends StandInServer {
    private static final String SITE = "https://www.theguardian.com";
    private static final int PAGE_SIZE = 20;

    private final File folder;

    public GuardianStandIn(final File folder) throws IOException {
        super("www.theguardian.com", 443);
        this.folder = folder;
    }

    @Override
    protected void serve(final HttpExchange exchange, final URI uri) throws IOException {
        final String path = uri.getPath();
        final List<File> galleries = galleries();
        if (path.equals("/news/series/ten-best-photographs-of-the-day")) {
            send(exchange, "text/html", listing(galleries.stream().filter(GuardianStandIn::isDaily).toList()));
        } else if (path.equals("/inpictures/all")) {
            final int page = Integer.parseInt(query(uri).getOrDefault("page", "1"));
            final int from = Math.min(galleries.size(), (page - 1) * PAGE_SIZE);
            send(exchange, "text/html", listing(galleries.subList(from, Math.min(galleries.size(), from + PAGE_SIZE))));
        } else if (path.startsWith("/img/")) {
            final String[] parts = path.split("/");
            final File gallery = galleries.stream().filter(g -> url(g).endsWith("/" + parts[2])).findFirst().orElse(folder);
            final File image = new File(gallery, parts[3]);
            sendScaled(exchange, image, Integer.parseInt(query(uri).getOrDefault("width", "1000")), 0);
        } else {
            final File gallery = galleries.stream().filter(g -> url(g).equals(SITE + path)).findFirst().orElse(null);
            if (gallery == null) {
                send(exchange, 404, "text/html", "<html><body>Not found</body></html>".getBytes(StandardCharsets.UTF_8));
            } else {
                send(exchange, "text/html", gallery(gallery));
            }
        }
    }

    /** The galleries of every section, newest first. */
    private List<File> galleries() {
        final List<File> galleries = new ArrayList<>();
        for (final File section : folder.listFiles(File::isDirectory)) {
            galleries.addAll(Arrays.asList(section.listFiles(File::isDirectory)));
        }
        galleries.sort(Comparator.comparingLong(File::lastModified).reversed().thenComparing(File::getName));
        return galleries;
    }

    private static boolean isDaily(final File gallery) {
        return gallery.getParentFile().getName().equals("news");
    }

    /** The gallery's address: its section, date and a slug of its name, as the site writes them. */
    private static String url(final File gallery) {
        final SimpleDateFormat date = new SimpleDateFormat("yyyy/MMM/dd", Locale.ENGLISH);
        date.setTimeZone(TimeZone.getTimeZone("UTC"));
        return SITE + "/" + gallery.getParentFile().getName() + "/gallery/"
                + date.format(new Date(gallery.lastModified())).toLowerCase(Locale.ENGLISH) + "/"
                + gallery.getName().toLowerCase(Locale.ENGLISH).replaceAll("[^a-z0-9]+", "-").replaceAll("^-|-$", "");
    }

    private String listing(final List<File> galleries) {
        final StringBuilder items = new StringBuilder();
        final StringBuilder links = new StringBuilder();
        for (final File gallery : galleries) {
            items.append(items.length() == 0 ? "" : ",").append("{\"@type\":\"ListItem\",\"position\":")
                    .append(links.length()).append(",\"url\":").append(json(url(gallery))).append('}');
            links.append("<a href=\"").append(url(gallery)).append("\" class=\"u-faux-block-link__overlay\"><span class=\"js-headline-text\">")
                    .append(html(gallery.getName())).append(" \u2013 in pictures</span></a>\n");
        }
        return "<!DOCTYPE html><html><head><script type=\"application/ld+json\" data-schema=\"ItemList\">"
                + "{\"@context\":\"http://schema.org\",\"@type\":\"ItemList\",\"itemListElement\":[" + items + "]}</script>"
                + "</head><body>\n" + links + "</body></html>";
    }

    private String gallery(final File gallery) throws IOException {
        final StringBuilder images = new StringBuilder();
        final File[] files = gallery.listFiles((dir, name) -> name.matches("(?i).*\\.(jpe?g|png)"));
        Arrays.sort(files);
        for (final File file : files) {
            final BufferedImage image = ImageIO.read(file);
            final String src = SITE + "/img/" + url(gallery).substring(url(gallery).lastIndexOf('/') + 1) + "/" + encode(file.getName());
            final StringBuilder srcsets = new StringBuilder(src + "?width=" + image.getWidth() + " " + image.getWidth() + "w");
            for (int width = 1000; width >= 500; width /= 2) {
                if (width < image.getWidth()) {
                    srcsets.append(", ").append(src).append("?width=").append(width).append(' ').append(width).append('w');
                }
            }
            final File text = new File(gallery, file.getName() + ".txt");
            final List<String> lines = text.isFile() ? Files.readAllLines(text.toPath(), StandardCharsets.UTF_8)
                    : List.of("", title(file.getName()));
            final String caption = (lines.get(0).isEmpty() ? "" : "<strong>" + html(lines.get(0)) + "</strong> ")
                    + (lines.size() > 1 ? html(lines.get(1)) : "");
            images.append(images.length() == 0 ? "" : ",").append("{\"srcsets\":").append(json(srcsets.toString()))
                    .append(",\"ratio\":").append(json(String.valueOf((double) image.getWidth() / image.getHeight())))
                    .append(",\"caption\":").append(json(caption))
                    .append(lines.size() > 2 ? ",\"credit\":" + json("Photograph: " + lines.get(2)) : "").append('}');
        }
        return "<!DOCTYPE html><html><head><title>" + html(gallery.getName()) + "</title></head><body>"
                + "<script id=\"gu\">window.guardian = {\"config\":{\"page\":{\"headline\":" + json(gallery.getName())
                + ",\"images\":[" + images + "]},\"switches\":{}}};</script></body></html>";
    }

}
