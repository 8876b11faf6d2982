/*
 * Four pool threads each parse an EXIF-style date 2000 times, with years 2016 to 2019, and the
 * test passes only if no parse gives null or a time other than that wall time read as UTC.
 */
package com.zalvilor.android.photoscreensaver.util;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import org.junit.Test;

/** EXIF dates read by the sync's threads at once each come out right (the overlay shows them). */
public class DateUtilTest {

    @Test
    public void datesParsedOnSeveralThreadsAtOnceComeOutRight() throws Exception {
        final ExecutorService threads = Executors.newFixedThreadPool(4);
        final List<Future<Integer>> wrong = new ArrayList<>();
        for (int thread = 0; thread < 4; thread++) {
            final int year = 2016 + thread;
            wrong.add(threads.submit(() -> {
                int count = 0;
                for (int i = 0; i < 2000; i++) {
                    // 2016-05-04 10:11:12 UTC and a year on for each thread
                    final long expected = java.time.ZonedDateTime.of(year, 5, 4, 10, 11, 12, 0, java.time.ZoneOffset.UTC).toInstant().toEpochMilli();
                    final java.util.Date date = DateUtil.parse(year + ":05:04 10:11:12");
                    // A null result also counts as wrong, so each future holds the number of
                    // failures on its thread.
                    count += date != null && date.getTime() == expected ? 0 : 1;
                }
                return count;
            }));
        }
        for (final Future<Integer> each : wrong) {
            // get() waits for that thread and rethrows anything it threw, wrapped in an
            // ExecutionException.
            assertEquals(0, (int) each.get());
        }
        threads.shutdown();
    }
}
