package com.zalvilor.android.photoscreensaver.sources.fivehundredpx.client.api;

import com.zalvilor.android.photoscreensaver.sources.fivehundredpx.client.transferables.PhotoResponse;

import retrofit2.Call;
import retrofit2.b.f;
import retrofit2.b.t;

/**
 * Each parameter goes out under the name in its annotation, so pageSize is sent as rpp and
 * category as only.
 */
public interface PhotoApi {

    @f(a = "photos")
    Call<PhotoResponse> getPhotos(@t(a = "feature") String feature,
                                  @t(a = "only") String category,
                                  @t(a = "sort") String sort,
                                  @t(a = "sort_direction") String sortDirection,
                                  @t(a = "page") int page,
                                  @t(a = "rpp") int pageSize,
                                  @t(a = "image_size") String imageSize,
                                  @t(a = "consumer_key") String consumerKey
    );

}
