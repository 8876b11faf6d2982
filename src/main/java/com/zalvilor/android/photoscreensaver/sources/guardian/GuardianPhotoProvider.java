/*
 * Scrapes the Guardian's picture galleries into albums and photos. loadAlbums must run first: it
 * reads the daily series page to learn which galleries are daily ones, then reads a fixed number
 * of listing pages and turns each linked URL that carries a date into an Album. loadAlbumPhotos
 * later fetches one album's page, cuts the image array out of an embedded script, builds a Photo
 * for each entry and stores the album's photo count. Failures inside the private helpers are
 * rethrown as RuntimeException.
 */
package com.zalvilor.android.photoscreensaver.sources.guardian;

import android.content.Context;
import android.content.res.Resources;
import android.net.Uri;
import android.util.Size;

import com.zalvilor.android.photoscreensaver.R;
import com.zalvilor.android.photoscreensaver.db.Database;
import com.zalvilor.android.photoscreensaver.db.DatabaseUtil;
import com.zalvilor.android.photoscreensaver.db.dao.Source;
import com.zalvilor.android.photoscreensaver.db.dao.account.Account;
import com.zalvilor.android.photoscreensaver.db.dao.album.Album;
import com.zalvilor.android.photoscreensaver.db.dao.photo.Photo;
import com.zalvilor.android.photoscreensaver.photos.provider.PhotoProvider;
import com.zalvilor.android.photoscreensaver.sources.PhotoProviderType;
import com.zalvilor.android.photoscreensaver.sources.guardian.data.GuardianAccountData;
import com.zalvilor.android.photoscreensaver.util.DateUtil;
import com.zalvilor.android.photoscreensaver.util.HashUtil;
import com.zalvilor.android.photoscreensaver.util.io.NetworkUtil;
import com.google.common.base.Preconditions;
import com.google.common.base.Strings;
import com.google.common.collect.Iterables;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.io.IOException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import org.jsoup.Jsoup;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.jsoup.nodes.Element;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class GuardianPhotoProvider extends PhotoProvider<GuardianAccountData> {

    private static final Logger LOG = LoggerFactory.getLogger(GuardianPhotoProvider.class);
    /**
     * Listing pages 1 through this value are read on each album load; later pages are never
     * visited.
     */
    private static final int NUM_PAGES_TO_SYNC = 3;
    private static final String PHOTOGRAPHER_TEMPLATE = "© %s";
    private static final String ROOT_DAILY_URL = "https://www.theguardian.com/news/series/ten-best-photographs-of-the-day";
    private static final String ROOT_ALL_URL = "https://www.theguardian.com/inpictures/all?page=%s";
    /**
     * Marker text that comes before the image array in a gallery page's script; only what follows
     * its first occurrence is parsed.
     */
    private static final String ROOT_DAY_JSON_ROOT = "\"images\":";
    /**
     * Captures the year, three-letter month and day path segments after gallery/ in a gallery URL;
     * URLs without them yield no album.
     */
    private static final Pattern DATE_PATTERN = Pattern.compile("gallery/(\\d{4}/\\w{3}/\\d{2})/");
    /**
     * English locale, so month abbreviations in the URL parse regardless of the device language.
     */
    private static final SimpleDateFormat URL_DATE_PARSE_FORMAT = new SimpleDateFormat("yyyy/MMM/dd", Locale.ENGLISH);
    private static final boolean VISIBLE_IN_GALLERY = true;
    private static final boolean VISIBLE_IN_SCREENSAVER = true;

    private final Resources resources;
    /**
     * Formats an album date as a full weekday name in the device locale and the local time zone,
     * for the titles of daily galleries.
     */
    private final DateFormat dailyPhotoAlbumTitleDateFormat;

    /**
     * Map of daily URLs to titles, filled by loadAlbums and read by makeAlbum, so makeAlbum
     * depends on loadAlbums having set it.
     */
    private Map<String, String> dailyPhotos;

    public GuardianPhotoProvider(final Context context, final Database db, final Account<GuardianAccountData> account) {
        super(PhotoProviderType.GUARDIAN, PhotoProviderType.GUARDIAN.getName(context), db, account);
        this.resources = context.getResources();
        this.dailyPhotoAlbumTitleDateFormat = new SimpleDateFormat("EEEE", Locale.getDefault());
        this.dailyPhotoAlbumTitleDateFormat.setTimeZone(DateUtil.LOCAL);
        LOG.info("Created Guardian photo provider");
    }

    /**
     * Builds one Source for each comma-and-space separated "url widthw" entry in srcsets, in
     * string order. Height is width divided by the width-to-height ratio, truncated: ratio 1.5
     * with "a.jpg 1000w, b.jpg 500w" gives 1000x666 and 500x333.
     */
    private List<Source> getSources(final JSONObject jsonImage) throws JSONException {
        final List<Source> sources = Lists.newArrayList();

        final double ratio = Double.parseDouble(jsonImage.getString("ratio"));
        final String[] srcSplit = jsonImage.getString("srcsets").split(", ");

        for (String img : srcSplit) {
            final String[] sizeSplit = img.split(" ");
            final int maxWidth = Integer.parseInt(sizeSplit[1].replace("w", ""));
            final int maxHeight = (int) (maxWidth / ratio);
            sources.add(new Source(new Size(maxWidth, maxHeight), Photo.Type.PHOTO, Uri.parse(sizeSplit[0])));
        }

        return sources;
    }

    /**
     * Always throws and never returns; callers write throw handleException(e) so the compiler sees
     * each catch block end in a throw.
     */
    private static RuntimeException handleException(final Exception e) {
        throw new RuntimeException(e);
    }

    /**
     * @return A Map of url to title, of each url that is a single day's photos
     */
    private Map<String, String> getUrlsAndTitlesForPage(final String pageUrl) {
        // Any failure, from fetching to JSON parsing, is rethrown unchecked instead of returning
        // an empty map.
        try {
            // This contains all the urls and titles on the page
            final Element list = NetworkUtil.getHtml(pageUrl);

            // There are thankfully some very specific elements we can use for this, but one of them is this json script, so
            // lets parse that
            final ArrayList<Element> photoListElement = list.getElementsByAttributeValueContaining("data-schema", "ItemList");
            // Exactly one ItemList schema script is expected; zero or several give an empty map
            // instead of a guess.
            if (photoListElement.size() != 1) {
                LOG.warn("Something has changed with the html, we're finding {} ItemList scripts.", photoListElement.size());
                return Collections.emptyMap();
            }

            final Map<String, String> urlToTitle = Maps.newHashMap();

            // Now we need to parse that json to know which urls are actual photos.
            final JSONObject json = new JSONObject(photoListElement.get(0).data());
            final JSONArray jsonPhotos = json.getJSONArray("itemListElement");

            for (int photoIndex = 0; photoIndex < jsonPhotos.length(); photoIndex++) {
                final JSONObject jsonPhoto = jsonPhotos.getJSONObject(photoIndex);
                final String photoUrl = jsonPhoto.optString("url");

                // We somehow have some pages linked in here with fashion and aren't "news" photos so we need to filter them out
                if (photoUrl.contains("/fashion/") || photoUrl.contains("/gnmeducationcentre/")) {
                    continue;
                }

                // This is awful, but the only difference of title between daily ones is one has " – in pictures", so just kill it!!
                final ArrayList<Element> titleElement = list.getElementsByAttributeValueContaining("href", photoUrl);
                for (Element titleScript : titleElement) {
                    final ArrayList<Element> headlines = titleScript.getElementsByClass("js-headline-text");
                    if (headlines != null && headlines.size() == 1) {
                        final String title = headlines.get(0).text().replace(" – in pictures", "");
                        urlToTitle.put(photoUrl, title);
                        break;
                    }
                }
            }

            return Collections.unmodifiableMap(urlToTitle);
        } catch (Exception e) {
            throw handleException(e);
        }
    }

    private Optional<Photo> loadPhoto(final Album album, final int number, final JSONObject jsonImage) {
        try {
            // The id depends only on the album id and the photo's index in the page, so rereading
            // an unchanged gallery yields the same ids.
            final String photoId = HashUtil.hash(album.getId() + number);

            final List<Source> sources = getSources(jsonImage);
            // Hope the first one is the biggest
            final Size size = sources.get(0).getSize();

            final String rawPhotographer = Strings.emptyToNull(jsonImage.optString("credit"));
            // An empty credit becomes null and stays null. Otherwise the Photograph: prefix and
            // any © are removed and a single © is put back, so "Photograph: © Some Agency" becomes
            // "© Some Agency".
            final String photographer = !Strings.isNullOrEmpty(rawPhotographer) ?
                    String.format(PHOTOGRAPHER_TEMPLATE,
                            rawPhotographer
                                    .replace("Photograph: ", "")
                                    .replace("©", "")
                                    .trim()
                    ) :
                    rawPhotographer;

            final String rawDescription = jsonImage.optString("caption");
            final String title;
            final String description;
            // A caption with bold lead text is split at </strong>: "<strong>Flooded
            // street</strong>A bus wades through<br>" gives the title "Flooded street" and the
            // description "A bus wades through". Text after a second </strong> is dropped, and a
            // caption ending at its </strong> leaves an empty description because split discards
            // trailing empty strings. Without bold text the title is null.
            if (rawDescription.contains("</strong>")) {
                final String[] splitPhoto = rawDescription.split("</strong>");
                title = splitPhoto[0].replace("<strong>", "").replace("</strong>", "").replaceAll("<br>", "");
                description = splitPhoto.length == 1 ? "" : splitPhoto[1].replaceAll("<br>", "");
            } else {
                description = Strings.nullToEmpty(rawDescription);
                title = null;
            }
            final String strippedDescription = Jsoup.parse(description)
                    .text()
                    .trim();

            final Photo photo = new Photo(
                    DatabaseUtil.composeId(album.getId(), type.makeId(photoId)),
                    type,
                    source,
                    photoId,
                    account.getId(),
                    context,
                    album.getId(),
                    album.getPublished(),
                    null,
                    null,
                    strippedDescription,
                    photographer,
                    Photo.isPortrait(size),
                    null,
                    null,
                    title,
                    Photo.Type.PHOTO,
                    size,
                    0f,
                    Collections.emptyMap()
            );
            for (Source photoSource : sources) {
                photo.addSource(photoSource);
            }
            return Optional.of(photo);
        } catch (Exception e) {
            throw handleException(e);
        }
    }

    private Optional<Album> makeAlbum(final String url, final String title) {
        try {
            final Matcher dateMatcher = DATE_PATTERN.matcher(url);
            if (!dateMatcher.find()) {
                LOG.debug("Failed to find a date in url: {}", url);
                return Optional.empty();
            }

            // The matched yyyy/MMM/dd segment is parsed with the English format; a parse failure
            // becomes a RuntimeException through handleException.
            final Date albumDate = Preconditions.checkNotNull(URL_DATE_PARSE_FORMAT.parse(dateMatcher.group(1)));
            // Daily galleries get a localized title built from the weekday of the URL date; other
            // galleries keep the scraped headline.
            final String actualTitle = dailyPhotos.containsKey(url) ? resources.getString(R.string.source_guardian_album_title, dailyPhotoAlbumTitleDateFormat.format(albumDate)) : title;
            return Optional.of(new Album(
                    type.makeId(url),
                    null,
                    type,
                    source,
                    url,
                    account.getId(),
                    context,
                    Preconditions.checkNotNull(actualTitle),
                    0,
                    0,
                    albumDate,
                    albumDate,
                    null,
                    type.getDefaultPhotoSortMode(),
                    0f,
                    VISIBLE_IN_SCREENSAVER,
                    VISIBLE_IN_GALLERY,
                    27633349,
                    false
            ));
        } catch (Exception e) {
            throw handleException(e);
        }
    }

    @Override
    public Iterable<Album> loadAlbums() {
        // Fetched first because makeAlbum reads it. Its URLs only rename albums and are never
        // added as albums unless they also appear on a listing page.
        dailyPhotos = getUrlsAndTitlesForPage(ROOT_DAILY_URL);

        final Map<String, String> allUrlsToTitles = Maps.newHashMap();
        for (int page = 1; page <= NUM_PAGES_TO_SYNC; page++) {
            // Merging into one map removes URLs listed on more than one page, and the later page's
            // title wins.
            allUrlsToTitles.putAll(getUrlsAndTitlesForPage(String.format(ROOT_ALL_URL, page)));
        }

        // URLs without a date in their path are dropped, and album order follows the hash map, not
        // the page order.
        return allUrlsToTitles.entrySet().stream()
                .map(e -> makeAlbum(e.getKey(), e.getValue()).orElse(null))
                .filter(Objects::nonNull)
                .collect(Collectors.toList());
    }

    @Override
    public Iterable<Photo> loadAlbumPhotos(final Album album, final Album ignored2, final boolean ignored3) throws IOException, JSONException {
        // The album's source id is fetched as the gallery page's URL.
        final String url = album.getSourceId();

        final Element doc = NetworkUtil.getHtml(url);

        // The photos are thankfully tucked nicely in a json structure inside this script.
        final ArrayList<Element> elements = doc.getElementsByAttributeValue("id", "gu");
        if (elements == null || elements.size() != 1) {
            LOG.warn("Failed to find one and only one script containing the list of photos, so bailing for url: {}", url);
            return Collections.emptyList();
        }

        final String[] chunk1 = elements.get(0).data().split(ROOT_DAY_JSON_ROOT);
        if (chunk1.length < 2) {
            LOG.warn("Failed to find the \"images\" root json, so bailing for url: {}", url);
            return Collections.emptyList();
        }

        final String chunk2 = chunk1[1];
        // Keeps the text up to and including the first ] that is followed by },", so
        // [{...},{...}]},"next" leaves [{...},{...}]. If that marker is absent, indexOf gives -1,
        // the substring is empty and the JSONArray constructor throws JSONException.
        final String secondBlockSplit = chunk2.substring(0, chunk2.indexOf("]},\"") + 1);

        final Collection<Photo> photos = Lists.newLinkedList();

        final JSONArray jsonPhotos = new JSONArray(secondBlockSplit);
        for (int photoIndex = 0; photoIndex < jsonPhotos.length(); photoIndex++) {
            loadPhoto(album, photoIndex, jsonPhotos.getJSONObject(photoIndex))
                    .ifPresent(photos::add);
        }

        // The count is written back to the database before the photos are returned, even when the
        // array is empty.
        album.setNumPhotos(photos.size());
        db.albums().updateNumPhotos(album);

        return Iterables.unmodifiableIterable(photos);
    }
}
