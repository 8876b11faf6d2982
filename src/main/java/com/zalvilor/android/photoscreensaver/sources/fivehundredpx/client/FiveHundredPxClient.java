/*
 * Calls the 500px photos endpoint and returns the parsed listing. The constructor builds a
 * Retrofit PhotoApi over the fixed base URL, using Jackson for JSON and an HTTP client from
 * NetworkUtil, and keeps the consumer key for every request. getPhotos turns its enum arguments
 * and sizes into query strings and runs the call synchronously on the calling thread. It returns
 * the body on success and null on 404, throws ApiException for other error codes, and wraps I/O
 * failures in an unchecked exception.
 */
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
import com.google.common.base.Throwables;
import com.google.common.collect.ImmutableSet;
import com.google.common.collect.Collections2;

import java.io.IOException;
import java.util.Arrays;
import java.util.Collection;
import java.util.Locale;
import java.util.Set;

import okhttp3.ResponseBody;

import retrofit2.converter.jackson.JacksonConverterFactory;
import retrofit2.Response;
import retrofit2.Retrofit;

public class FiveHundredPxClient {

    /**
     * Sizes requested when the caller passes none. The trailing empty array only fills Guava's
     * varargs overload and adds no element.
     */
    private static final Set<PhotoSize> IMAGE_SIZES = ImmutableSet.of(PhotoSize.SQUARE_440, PhotoSize.SQUARE_600, PhotoSize.MAX_1080, PhotoSize.VERTICAL_1080, PhotoSize.MAX_1600, PhotoSize.MAX_2048, new PhotoSize[0]);

    private static final Joiner COMMA_JOINER = Joiner.on(',');
    private static final Function<PhotoSize, Integer> SIZE_TO_ID = new Function<PhotoSize, Integer>() {

        @Override
        public Integer apply(final PhotoSize input) {
            return input.getId();
        }
    };

    private static final String BASE_URL = "https://api.500px.com/v1/";

    /**
     * With unknown properties ignored, the transfer classes bind only the fields they declare and
     * skip the rest of a larger response.
     */
    private static final ObjectMapper JSON = new ObjectMapper().configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);

    /**
     * Joins size ids in iteration order, so SQUARE_440 and MAX_1080 give "440,1080".
     */
    private static String getSizesString(final Collection<PhotoSize> sizes) {
        return COMMA_JOINER.join(Collections2.transform(sizes, SIZE_TO_ID));
    }

    private final String consumerKey;
    private final PhotoApi photoApi;

    public FiveHundredPxClient(final String consumerKey) {
        this.consumerKey = consumerKey;
        this.photoApi = new Retrofit.Builder().addConverterFactory(JacksonConverterFactory.create(JSON)).baseUrl(BASE_URL).client(NetworkUtil.buildHttpClient()).build().create(PhotoApi.class);
    }

    public PhotoResponse getPhotos(final Feature feature, final Category category, final Sort sort, final SortDirection direction,
                                   final int page, final int pageSize, final PhotoSize... sizes) {
        try {
            // execute blocks until the response arrives. Enum names are lowercased with
            // Locale.ROOT, so CREATED_AT is sent as created_at whatever the device locale.
            final Response<PhotoResponse> response =
                    photoApi.getPhotos(
                            feature.name().toLowerCase(Locale.ROOT),
                            category.getName(),
                            sort.name().toLowerCase(Locale.ROOT),
                            direction.name().toLowerCase(Locale.ROOT),
                            page,
                            pageSize,
                            getSizesString(sizes.length == 0 ? IMAGE_SIZES : Arrays.asList(sizes)),
                            consumerKey).execute();
            if (!response.isSuccessful()) {
                // A 404 means there is nothing to return rather than a failure
                if (response.code() == 404) return null;
                // The error body is read as text into the exception message; a null body puts the
                // text null in the message.
                final ResponseBody errorBody = response.errorBody();
                throw new ApiException(response.code(), errorBody != null ? errorBody.string() : null);
            }

            return response.body();
        } catch (IOException e) {
            // Throwables.propagate wraps the checked IOException in a RuntimeException, so callers
            // of getPhotos see only unchecked exceptions.
            throw Throwables.propagate(e);
        }
    }


}
