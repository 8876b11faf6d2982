/*
 * Android JobService that syncs contacts and then photos for a set of accounts. It runs either as
 * a persisted six-hourly periodic job or as one-off jobs queued by start. onCreate builds the
 * executor, database, settings, monitoring, broadcast batcher and DownloadReporter that every job
 * reuses. onStartJob reads the account ids and the force flag from the job extras and hands sync
 * to a single-thread executor, so jobs run one after another and jobFinished follows each. sync
 * broadcasts SYNC_STARTED and SYNC_FINISHED around the work and logs photo and album totals before
 * and after it.
 */
package com.zalvilor.android.photoscreensaver.photos.downloader;

import android.app.job.JobInfo;
import android.app.job.JobParameters;
import android.app.job.JobScheduler;
import android.app.job.JobService;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.PersistableBundle;
import android.widget.Toast;

import com.zalvilor.android.photoscreensaver.PhotoScreensaverApplication;
import com.zalvilor.android.photoscreensaver.R;
import com.zalvilor.android.photoscreensaver.contacts.sync.ContactSyncTask;
import com.zalvilor.android.photoscreensaver.db.Database;
import com.zalvilor.android.photoscreensaver.db.dao.account.Account;
import com.zalvilor.android.photoscreensaver.db.dao.album.Album;
import com.zalvilor.android.photoscreensaver.db.dao.album.AlbumQueryParameters;
import com.zalvilor.android.photoscreensaver.db.dao.photo.Photo;
import com.zalvilor.android.photoscreensaver.db.dao.photo.queries.PhotoQueryParameters;
import com.zalvilor.android.photoscreensaver.logging.Monitoring;
import com.zalvilor.android.photoscreensaver.settings.SettingsHelper;
import com.zalvilor.android.photoscreensaver.util.BatchProcessor;
import com.zalvilor.android.photoscreensaver.util.android.JobUtil;
import com.google.common.base.Preconditions;
import com.google.common.util.concurrent.MoreExecutors;

import java.util.Arrays;
import java.util.Collection;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class PhotoDownloadService extends JobService {

    private static final String PACKAGE = PhotoDownloadService.class.getPackage().getName();

    /**
     * Extra keys that start writes and getAccounts and getForce read back.
     */
    public static final String INTENT_ACCOUNT_IDS = "accountIds";
    public static final String INTENT_FORCE = "force";

    private static final int BROADCAST_BATCH_DELAY_SECS = 5;

    /**
     * Reserved for the periodic job: onStartJob uses this id to tell a periodic run from an
     * instant one, and createJobId never hands it out.
     */
    private static final int SCHEDULING_JOB_ID = 1;
    private static final int MAX_JOB_IDS = 50;

    private static final Logger LOG = LoggerFactory.getLogger(PhotoDownloadService.class);

    public static final String ACTION_SYNC_STARTED = PACKAGE + ".SYNC_STARTED";
    public static final String ACTION_SYNC_FINISHED = PACKAGE + ".SYNC_FINISHED";

    /**
     * Process-wide counter. Ids wrap modulo MAX_JOB_IDS, so instant jobs cycle through 49 ids (0
     * and 2 to 49), and scheduling an id that is still pending replaces that job in JobScheduler.
     */
    private static final AtomicInteger JOB_IDS = new AtomicInteger();

    /**
     * Takes the next counter value modulo 50 and recurses past the reserved id. A counter of 1
     * gives 1, which is skipped, so the next call returns 2; a counter of 51 likewise skips to 52
     * % 50 = 2.
     */
    private static int createJobId() {
        final int id = JOB_IDS.getAndIncrement() % MAX_JOB_IDS;
        return id == SCHEDULING_JOB_ID ? createJobId() : id;
    }

    /**
     * Thread count passed to both the photo download task and the contact sync task.
     */
    private static final int NUMBER_OF_THREADS = Runtime.getRuntime().availableProcessors();
    /**
     * Six hours in milliseconds, the period of the persisted job.
     */
    private static final int UPDATE_FREQUENCY_MILLIS = (int) TimeUnit.HOURS.toMillis(6);

    /**
     * Single-threaded, so queued syncs never overlap.
     */
    private ExecutorService executor;

    private SettingsHelper settings;
    private Monitoring monitoring;
    private Database db;

    /**
     * Turns album update notifications into broadcasts; it is created and started in onCreate and
     * handed to PhotoDownloadTask.
     */
    private BatchProcessor<String, Album> batchProcessor;
    private DownloadReporter reporter;

    /**
     * With no id array in the extras, as with the periodic job, every stored account is returned.
     * Otherwise each id is looked up, unknown ids are dropped, and collecting into a set collapses
     * repeats. The cast is unchecked: accounts loaded as Account.Data are returned as the caller's
     * T.
     */
    @SuppressWarnings("unchecked")
    private <T extends Account.Data> Collection<Account<T>> getAccounts(final PersistableBundle bundle) {
        final String[] accountIds = bundle.getStringArray(INTENT_ACCOUNT_IDS);
        if (accountIds == null) {
            return db.accounts().all();
        }

        return Arrays.stream(accountIds)
                .map(accountId -> db.accounts().get(accountId, Account.Data.class))
                .filter(Optional::isPresent)
                .map(Optional::get)
                .map(account -> (Account<T>) account)
                .collect(Collectors.toSet());
    }

    /**
     * start stores force as 1 or 0; a missing key reads as 0, meaning not forced.
     */
    private boolean getForce(final PersistableBundle bundle) {
        return bundle.getInt(INTENT_FORCE, 0) == 1;
    }

    private void notifySync(final String action) {
        sendBroadcast(new Intent(action));
    }

    /**
     * Repeated calls do not stack jobs, because JobUtil.scheduleIfAbsent decides whether to
     * schedule and the log records which happened; the persisted job survives reboots.
     */
    public static void schedule(final Context context) {
        LOG.info("Scheduling photo downloader");

        final ComponentName componentName = new ComponentName(context, PhotoDownloadService.class);
        final JobInfo jobInfo = new JobInfo.Builder(SCHEDULING_JOB_ID, componentName)
                .setPersisted(true)
                .setPeriodic(UPDATE_FREQUENCY_MILLIS)
                .build();
        if (JobUtil.scheduleIfAbsent(context, jobInfo)) {
            LOG.info("Scheduling period job every {}ms: {}", jobInfo.getIntervalMillis(), jobInfo);
        } else {
            LOG.info("No need to schedule periodic job (ID={}), already scheduled", jobInfo.getId());
        }
    }

    /**
     * Does nothing, not even the toast, when accounts holds no non-null account. Otherwise it
     * queues a non-persisted job with a fresh id, and a latency and deadline of 1ms each make it
     * runnable at once instead of waiting for the periodic slot.
     */
    public static <T extends Account.Data> void start(final Context context, final boolean toast,
                                                      final Collection<Account<T>> accounts,
                                                      final boolean force) {

        final Set<String> accountIds = accounts.stream().filter(Objects::nonNull).map(Account::getId).collect(Collectors.toSet());
        if (accountIds.isEmpty()) {
            return;
        }

        final PersistableBundle bundle = new PersistableBundle();
        bundle.putStringArray(INTENT_ACCOUNT_IDS, accountIds.toArray(new String[0]));
        bundle.putInt(INTENT_FORCE, force ? 1 : 0);

        // checkNotNull makes a missing JobScheduler fail here with NullPointerException rather
        // than later at schedule.
        final JobScheduler scheduler = Preconditions.checkNotNull((JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE));

        if (toast) {
            Toast.makeText(context, R.string.pref_login_please_wait, Toast.LENGTH_LONG).show();
        }

        final int id = createJobId();
        scheduler.schedule(new JobInfo.Builder(id, new ComponentName(context, PhotoDownloadService.class))
                .setExtras(bundle)
                .setPersisted(false)
                .setMinimumLatency(1)
                .setOverrideDeadline(1)
                .build());

        LOG.info("Scheduling instant job: ID={}", id);
    }

    /**
     * background is true only for the periodic job. For each account the contact sync starts, and
     * the photo download is chained as a direct-executor listener, so it runs on whichever thread
     * completes the contact sync, or right here if that has already finished.
     */
    private void sync(final Collection<Account<Account.Data>> accounts, final boolean force, final boolean background) {
        final int numberOfPhotosBefore = db.photos().count(new PhotoQueryParameters().withTypes(Photo.Type.PHOTO, Photo.Type.VIDEO));
        final int numberOfAlbumsBefore = db.albums().count(new AlbumQueryParameters());
        LOG.info("Starting PhotoDownloadService ({}) force={}, existing {} photos in {} albums", accounts, force, numberOfPhotosBefore, numberOfAlbumsBefore);
        notifySync(ACTION_SYNC_STARTED);

        final PhotoDownloadTask photoDownloadTask = new PhotoDownloadTask(this, db, settings, monitoring, reporter, NUMBER_OF_THREADS, batchProcessor);
        final ContactSyncTask contactSyncTask = new ContactSyncTask(this, db, settings, reporter, NUMBER_OF_THREADS);

        try {
            for (final Account<Account.Data> account : accounts) {
                contactSyncTask.run(account)
                        .addListener(() -> photoDownloadTask.run(account, force, background), MoreExecutors.directExecutor());
            }

        } finally {
            // The finally block runs even if queuing throws. After the cleanup and the broadcast,
            // the counts are logged as differences: 120 photos before and 150 after logs "added
            // 30", and a negative figure means items were removed.
            contactSyncTask.shutdown();
            photoDownloadTask.shutdown();
            db.clean();
            notifySync(ACTION_SYNC_FINISHED);

            final int numberOfPhotosAfter = db.photos().count(new PhotoQueryParameters().withTypes(Photo.Type.PHOTO, Photo.Type.VIDEO));
            final int numberOfAlbumsAfter = db.albums().count(new AlbumQueryParameters());
            LOG.info("Finished PhotoDownloadService ({}) force={}, total {} photos (added {}) in {} albums (added {})",
                    accounts, force,
                    numberOfPhotosAfter, numberOfPhotosAfter - numberOfPhotosBefore,
                    numberOfAlbumsAfter, numberOfAlbumsAfter - numberOfAlbumsBefore);
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Everything created here is shared by every job this service instance runs; onDestroy
        // stops the batcher and the executor.
        executor = Executors.newSingleThreadExecutor();
        settings = PhotoScreensaverApplication.getSettings(this);
        monitoring = PhotoScreensaverApplication.getMonitoring(this);
        db = PhotoScreensaverApplication.getDatabase(this);
        batchProcessor = new BatchProcessor<String, Album>() {
            @Override
            protected void process(final String action, final Collection<Album> batch) {
                // Each batch becomes one broadcast of its key action; the albums in the batch are
                // not put in the intent.
                sendBroadcast(new Intent(action));
            }
        };
        batchProcessor.start(BROADCAST_BATCH_DELAY_SECS, TimeUnit.SECONDS);
        reporter = new DownloadReporter(this, db.reports(), monitoring);
    }

    @Override
    public void onDestroy() {
        LOG.debug("Shutting down download service");
        batchProcessor.stop();
        // shutdown lets an already queued sync finish but rejects new ones.
        executor.shutdown();
        super.onDestroy();
    }

    @Override
    public boolean onStartJob(final JobParameters params) {
        // The database is cleaned before each job and again at the end of sync.
        db.clean();

        final Collection<Account<Account.Data>> accounts = getAccounts(params.getExtras());
        final boolean force = getForce(params.getExtras());
        final boolean scheduledJob = params.getJobId() == SCHEDULING_JOB_ID;

        LOG.info("Queueing PhotoDownloadService ({}) threads={}, force={}, job={}", accounts, NUMBER_OF_THREADS, force, params.getJobId());

        executor.execute(() -> {
            try {
                sync(accounts, force, scheduledJob);

            } catch (final Exception e) {
                LOG.error("Error syncing", e);

            } finally {
                jobFinished(params, false);
            }
        });

        // True tells the system the job goes on in the background; the executor's finally block
        // later calls jobFinished without rescheduling, even when sync threw.
        return true;
    }

    /**
     * False means a job the system stops is not rescheduled; nothing here interrupts a sync that
     * is already running.
     */
    @Override
    public boolean onStopJob(final JobParameters params) {
        return false;
    }

}
