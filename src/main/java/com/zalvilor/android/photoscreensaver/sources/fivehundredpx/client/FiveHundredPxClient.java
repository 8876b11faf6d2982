package com.zalvilor.android.photoscreensaver.sources.fivehundredpx.client;

import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.zalvilor.android.photoscreensaver.sources.fivehundredpx.client.api.PhotoApi;
import com.zalvilor.android.photoscreensaver.sources.fivehundredpx.client.constants.Category;
import com.zalvilor.android.photoscreensaver.sources.fivehundredpx.client.constants.Feature;
import com.zalvilor.android.photoscreensaver.sources.fivehundredpx.client.constants.PhotoSize;
import com.zalvilor.android.photoscreensaver.sources.fivehundredpx.client.constants.Sort;
import com.zalvilor.android.photoscreensaver.sources.fivehundredpx.client.constants.SortDirection;
import com.zalvilor.android.photoscreensaver.sources.fivehundredpx.client.transferables.PhotoResponse;
import com.zalvilor.android.photoscreensaver.util.io.NetworkUtil;
import com.google.common.base.Function;
import com.google.common.base.Joiner;
import com.google.common.base.v;
import com.google.common.collect.ag;
import com.google.common.collect.m;

import java.io.IOException;
import java.util.Arrays;
import java.util.Collection;
import java.util.Set;

import okhttp3.aa;

import retrofit2.a.a.a_2;
import retrofit2.p;
import retrofit2.q;

public class FiveHundredPxClient {

    private static final Set<PhotoSize> IMAGE_SIZES = ag.a(PhotoSize.SQUARE_440, PhotoSize.SQUARE_600, PhotoSize.MAX_1080, PhotoSize.VERTICAL_1080, PhotoSize.MAX_1600, PhotoSize.MAX_2048, new PhotoSize[0]);

    private static final Joiner COMMA_JOINER = Joiner.a(',');
    private static final Function<PhotoSize, Integer> SIZE_TO_ID = new Function<PhotoSize, Integer>() {

        @Override
        public Integer apply(final PhotoSize input) {
            return input.getId();
        }
    };

    private static final String BASE_URL = "https://api.500px.com/v1/";

    /**
     * Unknown JSON fields are ignored, so extra fields in API responses never break parsing of the
     * transfer classes.
     */
    private static final ObjectMapper JSON = new ObjectMapper().configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);

    /**
     * Builds the image_size value from the size ids, e.g. SQUARE_440 and MAX_1080 give "440,1080".
     */
    private static String getSizesString(final Collection<PhotoSize> sizes) {
        return COMMA_JOINER.a(m.a(sizes, SIZE_TO_ID));
    }

    private final String consumerKey;
    private final PhotoApi photoApi;

    /**
     * The consumer key goes out with every request as consumer_key. The API instance is built once
     * per client.
     */
    public FiveHundredPxClient(final String consumerKey) {
        this.consumerKey = consumerKey;
        this.photoApi = new q.a_2().a(a_2.a(JSON)).a(BASE_URL).a(NetworkUtil.buildHttpClient()).a().a(PhotoApi.class);
    }

    /**
     * Sends feature, sort and direction as lowercased enum names, e.g. HIGHEST_RATING becomes
     * "highest_rating". Category is sent through its own getName. With no sizes given, the
     * IMAGE_SIZES default is requested. When the API answers 404 this returns null, so callers
     * must check for it.
     */
    public PhotoResponse getPhotos(final Feature feature, final Category category, final Sort sort, final SortDirection direction,
                                   final int page, final int pageSize, final PhotoSize... sizes) {
        try {
            final p<PhotoResponse> response =
                    photoApi.getPhotos(
                            feature.name().toLowerCase(),
                            category.getName(),
                            sort.name().toLowerCase(),
                            direction.name().toLowerCase(),
                            page,
                            pageSize,
                            getSizesString(sizes.length == 0 ? IMAGE_SIZES : Arrays.asList(sizes)),
                            consumerKey).a();
            if (!response.c()) {
                // A 404 means there is nothing to return rather than a failure
                if (response.a() == 404) return null;
                final aa errorBody = response.e();
                // If there is no error body, the message ends in "null", because String.format
                // prints null that way.
                throw new ApiException(response.a(), errorBody != null ? errorBody.f() : null);
            }

            return response.d();
        } catch (IOException e) {
            throw v.c(e);
        }
    }


}
