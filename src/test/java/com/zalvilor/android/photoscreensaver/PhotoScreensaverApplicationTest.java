/*
 * Checks that Robolectric starts the manifest's application class and that its startup leaves an
 * open database and a pending scheduled job.
 */
package com.zalvilor.android.photoscreensaver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.app.job.JobScheduler;
import com.zalvilor.android.photoscreensaver.db.Database;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The Application from the manifest runs onCreate to its end: database open, periodic sync scheduled. */
@RunWith(RobolectricTestRunner.class)
public class PhotoScreensaverApplicationTest {

    @Test
    public void startOpensTheDatabaseAndSchedulesTheSync() {
        final Application app = RuntimeEnvironment.getApplication();
        assertTrue(app instanceof PhotoScreensaverApplication);
        // A plain Activity, built but not created, is enough to serve as the context for reaching
        // the database.
        final Activity activity = Robolectric.buildActivity(Activity.class).get();
        final Database db = PhotoScreensaverApplication.getDatabase(activity);
        // A fresh install has no accounts, and a positive size shows the database file was
        // created.
        assertTrue(db.accounts().all().isEmpty());
        assertTrue(db.sizeInBytes() > 0);
        // Exactly one pending job: a second job, or none, fails the test.
        assertEquals(1, app.getSystemService(JobScheduler.class).getAllPendingJobs().size());
    }
}
