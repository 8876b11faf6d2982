/*
 * Schedules a job only when no equivalent job with the same id is already pending, and reports
 * whether it scheduled one.
 */
package com.zalvilor.android.photoscreensaver.util.android;

import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.Context;

import com.google.common.base.Preconditions;

import java.util.Objects;

public class JobUtil {

    /**
     * Jobs count as equal when id, service, persistence, periodicity and interval all match; other
     * settings such as constraints are not compared, so changing only those does not reschedule.
     */
    private static boolean isSame(final JobInfo existingJobInfo, final JobInfo newJobInfo) {
        return Objects.equals(existingJobInfo.getId(), newJobInfo.getId()) &&
                Objects.equals(existingJobInfo.getService(), newJobInfo.getService()) &&
                Objects.equals(existingJobInfo.isPersisted(), newJobInfo.isPersisted()) &&
                Objects.equals(existingJobInfo.isPeriodic(), newJobInfo.isPeriodic()) &&
                Objects.equals(existingJobInfo.getIntervalMillis(), newJobInfo.getIntervalMillis());
    }

    public static boolean scheduleIfAbsent(final Context context, final JobInfo jobInfo) {
        // Throws NullPointerException if the job scheduler service is unavailable.
        final JobScheduler jobScheduler = Preconditions.checkNotNull((JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE));
        final JobInfo existingJobInfo = jobScheduler.getPendingJob(jobInfo.getId());
        if (existingJobInfo != null && isSame(jobInfo, existingJobInfo)) {
            return false;
        } else {
            jobScheduler.schedule(jobInfo);
            return true;
        }
    }

}
