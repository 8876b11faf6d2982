package facebook4j.internal.json;

import facebook4j.FacebookException;
import facebook4j.Photo;
import facebook4j.internal.org.json.JSONException;
import facebook4j.internal.org.json.JSONObject;

/**
 * App helper (not part of facebook4j) placed in facebook4j's package, because PhotoJSONImpl is
 * package-private there. It turns the raw JSON that facebook4j keeps for an expanded field (such
 * as an album's "cover_photo{...}") into a Photo.
 */
public final class PhotoJSONImplUtil {

    private PhotoJSONImplUtil() {
    }

    /**
     * Returns null when there is no JSON object to read (no cover photo, or only its id).
     */
    public static Photo parse(final String json) throws FacebookException {
        if (json == null || !json.trim().startsWith("{")) {
            return null;
        }
        try {
            return new PhotoJSONImpl(new JSONObject(json));
        } catch (final JSONException e) {
            throw new FacebookException(e.getMessage(), e);
        }
    }
}
