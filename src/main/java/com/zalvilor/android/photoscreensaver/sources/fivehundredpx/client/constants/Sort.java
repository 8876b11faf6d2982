/*
 * Sort orders for listings; the client sends each name lowercased, so TIMES_VIEWED is sent as
 * times_viewed.
 */
package com.zalvilor.android.photoscreensaver.sources.fivehundredpx.client.constants;

public enum Sort {

    CREATED_AT, RATING, HIGHEST_RATING, TIMES_VIEWED, VOTES_COUNT, COMMENTS_COUNT, TAKEN_AT

}
