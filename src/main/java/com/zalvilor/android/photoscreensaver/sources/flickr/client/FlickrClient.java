/*
 * Makes Flickr calls for one user's access token through a flickrj Flickr instance. Every public
 * method first calls authorise, then the library. getContactsList and getPhotos hand straight to
 * library interfaces. getPhotosetList builds the flickr.photosets.getList request itself, posts it
 * through the library's transport, and turns each set into an ExtendedPhotoset whose primary photo
 * is assembled from the set's fields and any requested extras.
 */
package com.zalvilor.android.photoscreensaver.sources.flickr.client;

import com.googlecode.flickrjandroid.Flickr;
import com.googlecode.flickrjandroid.FlickrException;
import com.googlecode.flickrjandroid.Parameter;
import com.googlecode.flickrjandroid.RequestContext;
import com.googlecode.flickrjandroid.Response;
import com.googlecode.flickrjandroid.contacts.Contact;
import com.googlecode.flickrjandroid.oauth.OAuth;
import com.googlecode.flickrjandroid.oauth.OAuthToken;
import com.googlecode.flickrjandroid.oauth.OAuthUtils;
import com.googlecode.flickrjandroid.photos.PhotoUtils;
import com.googlecode.flickrjandroid.photosets.Photoset;
import com.googlecode.flickrjandroid.photosets.Photosets;
import com.googlecode.flickrjandroid.util.JSONUtils;
import com.google.common.base.Joiner;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The Flickr calls the app makes, signed with one user's OAuth token. flickrj keeps the token in
 * a per-thread request context, so it is set again before every call (the loaders run on pools).
 */
public class FlickrClient {

    private static final Logger LOG = LoggerFactory.getLogger(FlickrClient.class);

    private static final String METHOD_GET_LIST = "flickr.photosets.getList";

    /**
     * Fixed for the client's life; every call signs with this one token.
     */
    private final OAuthToken token;
    private final Flickr flickr;

    public FlickrClient(final OAuthToken token, final Flickr flickr) {
        this.token = token;
        this.flickr = flickr;
    }

    /**
     * Builds a new OAuth holding only this token and installs it in the current thread's request
     * context, replacing whatever an earlier call on that thread left there.
     */
    private void authorise() {
        final OAuth oauth = new OAuth();
        oauth.setToken(token);
        RequestContext.getRequestContext().setOAuth(oauth);
    }

    /**
     * Not paged: one call returns the whole contact list.
     */
    public Collection<Contact> getContactsList() throws IOException, FlickrException, JSONException {
        authorise();
        return flickr.getContactsInterface().getList();
    }

    /**
     * One page of a photoset's items. privacy 0 means no privacy filter.
     */
    public Photoset getPhotos(final String photosetId, final Set<String> extras, final int privacy, final int perPage, final int page)
            throws IOException, FlickrException, JSONException {
        authorise();
        // page and perPage go to Flickr as given; getPhotos lists every item, with no extras
        // filter beyond the set passed in.
        return flickr.getPhotosetsInterface().getPhotos(photosetId, extras, privacy, perPage, page);
    }

    /**
     * One page of a user's photosets. Unlike the library's getList this asks for the primary
     * photo's extras (so the thumbnail sizes come along) and keeps the create and update times.
     */
    public Photosets getPhotosetList(final String userId, final Set<String> extras, final int perPage, final int page)
            throws IOException, FlickrException, JSONException {
        authorise();
        final List<Parameter> parameters = new ArrayList<>();
        parameters.add(new Parameter("method", METHOD_GET_LIST));
        // The API key goes in as oauth_consumer_key, the name OAuth-signed Flickr calls expect.
        parameters.add(new Parameter("oauth_consumer_key", flickr.getApiKey()));
        parameters.add(new Parameter("user_id", userId));
        parameters.add(new Parameter("per_page", perPage));
        parameters.add(new Parameter("page", page));
        // A null or empty extras set adds no parameter; otherwise it is joined in the set's
        // iteration order, e.g. {"url_s", "url_m"} becomes "url_s,url_m".
        if (extras != null && !extras.isEmpty()) {
            parameters.add(new Parameter("primary_photo_extras", Joiner.on(',').join(extras)));
        }
        // Adds the token parameters from the request context that authorise set above, so that
        // call must come first on this thread.
        OAuthUtils.addOAuthToken(parameters);

        // The transport signs the request with the shared secret and returns the parsed JSON
        // response.
        final Response response = flickr.getTransport().postJSON(flickr.getSharedSecret(), parameters);
        if (response.isError()) {
            // Keeps Flickr's error code and message, so callers can match the code, as Errors
            // does.
            throw new FlickrException(response.getErrorCode(), response.getErrorMessage());
        }

        final Collection<Photoset> result = new ArrayList<>();
        // getJSONObject throws JSONException if "photosets" is missing, while a missing "photoset"
        // array just leaves the result empty.
        final JSONArray sets = response.getData().getJSONObject("photosets").optJSONArray("photoset");
        for (int i = 0; sets != null && i < sets.length(); i++) {
            result.add(parsePhotoset(sets.getJSONObject(i)));
        }
        LOG.debug("Loaded {} photosets of {} (page {})", result.size(), userId, page);

        // Only the list is set; the page and total fields of Photosets are not filled from the
        // response.
        final Photosets photosets = new Photosets();
        photosets.setPhotosets(result);
        return photosets;
    }

    private static ExtendedPhotoset parsePhotoset(final JSONObject json) throws JSONException {
        final ExtendedPhotoset set = new ExtendedPhotoset();
        // The id is required (getString throws without it); the other string fields become null
        // when absent.
        set.setId(json.getString("id"));
        set.setSecret(json.optString("secret", null));
        set.setServer(json.optString("server", null));
        set.setFarm(json.optString("farm", null));
        // Flickr may send the title as an object wrapping the text, read through
        // JSONUtils.getChildValue, or as a plain string; the description below is handled the same
        // way.
        set.setTitle(json.optJSONObject("title") == null ? json.optString("title", null) : JSONUtils.getChildValue(json, "title"));
        set.setDescription(json.optJSONObject("description") == null ? json.optString("description", null) : JSONUtils.getChildValue(json, "description"));
        // getPhotos lists photos and videos alike, so both count.
        set.setPhotoCount(json.optInt("photos", 0) + json.optInt("videos", 0));
        // Flickr gives seconds since the epoch.
        set.setDateCreate(TimeUnit.SECONDS.toMillis(json.optLong("date_create", 0)));
        // Same conversion as the create time: a date_update of 1500000000 becomes 1500000000000
        // ms, and a missing value stays 0.
        set.setDateUpdate(TimeUnit.SECONDS.toMillis(json.optLong("date_update", 0)));

        // The listing gives only the primary photo's id, so its photo JSON is assembled here,
        // reusing the set's own secret, server and farm; missing values become empty strings here,
        // not null.
        if (json.has("primary")) {
            final JSONObject primary = new JSONObject();
            primary.put("id", json.getString("primary"));
            primary.put("secret", json.optString("secret", ""));
            primary.put("server", json.optString("server", ""));
            primary.put("farm", json.optString("farm", ""));
            // The library's photo parser insists on a title, which the listing does not give.
            primary.put("title", "");
            final JSONObject extras = json.optJSONObject("primary_photo_extras");
            if (extras != null) {
                // Every extra is copied over, and put overwrites, so an extra with the same name
                // replaces id, secret, server, farm or title set above.
                for (final Iterator<String> keys = extras.keys(); keys.hasNext(); ) {
                    final String key = keys.next();
                    primary.put(key, extras.get(key));
                }
            }
            // The assembled object is parsed by the library's photo parser, the same one used for
            // photo listings.
            set.setPrimaryPhoto(PhotoUtils.createPhoto(primary));
        }
        return set;
    }
}
