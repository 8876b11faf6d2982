/*
 * Retrofit interface for a GET on the photos path under the client's base URL. Each parameter
 * becomes a named query parameter; for example, pageSize is sent as rpp and category as only.
 */
package com.zalvilor.android.photoscreensaver.sources.fivehundredpx.client.api;

import com.zalvilor.android.photoscreensaver.sources.fivehundredpx.client.transferables.PhotoResponse;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Query;

public interface PhotoApi {

    /**
     * Returns a Call that sends nothing until it is executed.
     */
    @GET("photos")
    Call<PhotoResponse> getPhotos(@Query("feature") String feature,
                                  @Query("only") String category,
                                  @Query("sort") String sort,
                                  @Query("sort_direction") String sortDirection,
                                  @Query("page") int page,
                                  @Query("rpp") int pageSize,
                                  @Query("image_size") String imageSize,
                                  @Query("consumer_key") String consumerKey
    );

}
