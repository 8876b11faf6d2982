/*
 * Picks and posts album recommendations. create returns the notification-backed manager on API 23
 * or later with the leanback feature, and otherwise the no-op one. recommend(Iterable) keeps
 * albums that are recommendable, visible in the gallery and published within the last seven days,
 * sorts them newest first and hands them one by one to the subclass's recommend(Album) until three
 * succeed. Subclasses share the same seven-day window and ordering through
 * withinRecommendationDate and ALBUM_AGE_ORDERING.
 */
package com.zalvilor.android.photoscreensaver.recommendations;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

import com.zalvilor.android.photoscreensaver.db.entities.Album;
import com.zalvilor.android.photoscreensaver.util.DateUtil;
import com.google.common.base.Function;
import com.google.common.base.Optional;
import com.google.common.base.Predicate;
import com.google.common.collect.FluentIterable;
import com.google.common.collect.Ordering;

import java.util.Date;
import java.util.Iterator;
import java.util.concurrent.TimeUnit;

import org.slf4j.Logger;
import org.slf4j.b_2;

public abstract class RecommendationManager {

    private static final Logger LOG = b_2.a(RecommendationManager.class);
    /**
     * Cap on successful recommendations per recommend call, also the number kept when pruning.
     */
    protected static final int MAX_RECOMMENDATIONS = 3;
    private static final long MAX_AGE_OF_NOTIFICATION_MILLIS = TimeUnit.DAYS.toMillis(7);
    /**
     * Compares albums by published date; reverse() puts the newest first, so skipping or cutting
     * off after three keeps the most recent.
     */
    protected static final Ordering<Album> ALBUM_AGE_ORDERING = Ordering.natural().nullsLast().onResultOf(
            new Function<Album, Comparable>() {
                @Override
                public Comparable apply(final Album album) {
                    return album == null ? null : album.getPublished();
                }
            }
    ).reverse();

    public static RecommendationManager create(final Context context) {
        if (isSupportRecommendations(context)) {
            return new NotificationRecommendationManager(context);
        } else {
            return new NoRecommendationManager();
        }
    }

    public void stop() {
    }

    public void clean() {
    }

    /**
     * Only successful posts count. Example: five eligible albums where the first has no thumbnail:
     * album 1 fails, albums 2, 3 and 4 succeed, the counter reaches three and album 5 is never
     * tried.
     */
    public final void recommend(final Iterable<Album> albums) {
        final Date now = DateUtil.currentTime();
        int recommended = 0;
        for (final Album album : FluentIterable.from(albums).filter(
                new Predicate<Album>() {
                    @Override
                    public boolean apply(final Album album) {
                        return shouldRecommend(now, album);
                    }
                }).toSortedList(ALBUM_AGE_ORDERING)) {

            if (recommend(album)) {
                ++recommended;
            }

            if (recommended >= MAX_RECOMMENDATIONS) {
                break;
            }
        }
    }

    /**
     * All three checks must pass; the first that fails is logged with its reason and rejects the
     * album.
     */
    private static boolean shouldRecommend(final Date now, final Album album) {
        if (!album.isRecommendable()) {
            LOG.b("Not recommending {}, not recommendable", album.getTitle());
            return false;
        }
        if (!album.isVisibleInGallery()) {
            LOG.b("Not recommending {}, not visible", album.getTitle());
            return false;
        }
        if (!withinRecommendationDate(now, album.getPublished())) {
            LOG.b("Not recommending {}, too old (album={}, now={})", album.getTitle(), album.getPublished(), now);
            return false;
        }
        return true;
    }

    /**
     * A null date becomes timestamp 0, which lies outside the window for any present-day now.
     */
    protected static boolean withinRecommendationDate(final Date now, final Date time) {
        return withinRecommendationDate(
                Optional.fromNullable(DateUtil.toTimestamp(now)).or(0L),
                Optional.fromNullable(DateUtil.toTimestamp(time)).or(0L)
        );
    }

    /**
     * Strictly greater, so a time exactly seven days before now is already too old.
     */
    protected static boolean withinRecommendationDate(final long now, final long time) {
        return time > now - MAX_AGE_OF_NOTIFICATION_MILLIS;
    }

    /**
     * Must return true only when a recommendation was actually posted, since that drives the count
     * of three.
     */
    protected abstract boolean recommend(final Album album);
    public abstract void remove(final Album album);

    /**
     * Needs API 23 or later and the leanback system feature.
     */
    private static boolean isSupportRecommendations(final Context context) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return false;
        }

        return context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_LEANBACK);
    }
}
