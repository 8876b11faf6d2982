package com.zalvilor.android.photoscreensaver.photos.downloader;

import static org.robolectric.Shadows.shadowOf;

import android.app.job.JobInfo;
import android.app.job.JobParameters;
import android.app.job.JobScheduler;
import com.zalvilor.android.photoscreensaver.db.dao.account.Account;
import java.util.Collections;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

/** JobScheduler's part in the tests: a sync of an account is started as the app starts it, and run to its end. */
public final class SyncJobs {
    private SyncJobs() {
    }

    public static void sync(final Account<?> account) throws InterruptedException {
        PhotoDownloadService.start(RuntimeEnvironment.getApplication(), false, Collections.singleton(account), true);
        final JobScheduler scheduler = RuntimeEnvironment.getApplication().getSystemService(JobScheduler.class);
        for (final JobInfo job : scheduler.getAllPendingJobs()) {
            if (!job.isPeriodic()) {
                scheduler.cancel(job.getId());
                final PhotoDownloadService service = Robolectric.setupService(PhotoDownloadService.class);
                service.onStartJob(new JobParameters(null, null, job.getId(), job.getExtras(), null, null, 0, false,
                        false, false, null, null, null));
                while (!shadowOf(service).getIsJobFinished()) {
                    ShadowLooper.idleMainLooper();
                    Thread.sleep(20);
                }
                service.onDestroy();
            }
        }
    }
}
