/*
 * Shows one row per stored report, ordered by provider, each with a status icon, an account title
 * and a "time ago: message" description. init loads the date formatter and all reports, and
 * derives the overall status from the most important report, falling back to SUCCESS when there is
 * none. The parent list uses that status for this step's icon. Selecting a row opens the settings
 * fragment of the report's provider.
 */
package com.zalvilor.android.photoscreensaver.settings.steps.status;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.os.Bundle;

import androidx.leanback.widget.GuidedAction;

import com.zalvilor.android.photoscreensaver.R;
import com.zalvilor.android.photoscreensaver.db.dao.account.Account;
import com.zalvilor.android.photoscreensaver.db.dao.report.Report;
import com.zalvilor.android.photoscreensaver.screensaver.ScreensaverDateFormatter;
import com.zalvilor.android.photoscreensaver.ui.leanback.OnActionListener;
import com.zalvilor.android.photoscreensaver.ui.leanback.SecondStepFragment;

import java.util.Comparator;
import java.util.List;
import java.util.Objects;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SourceStatusStep extends SecondStepFragment {
    private static final Logger LOG = LoggerFactory.getLogger(SourceStatusStep.class);
    /**
     * Orders reports by the declaration order of their provider enum; reports with the same
     * provider keep their relative order because sorting an ordered stream is stable.
     */
    private static final Comparator<Report> REPORT_ORDERING = Comparator.<Report, Integer>comparing((report) -> report.getProvider().ordinal());

    private ScreensaverDateFormatter formatter;
    /**
     * Starts as SUCCESS so getStatus has a value before init; init replaces it.
     */
    private Report.Status status = Report.Status.SUCCESS;
    private List<Report> reports;

    public SourceStatusStep() {
        super(R.string.pref_source_status_title, R.string.pref_source_status_extended_summary);
    }

    private void addReport(final Report report) {
        // Reports whose account can no longer be loaded are skipped, so there can be fewer rows
        // than reports.
        final Account<?> account = db.accounts().get(report.getAccountId(), Account.Data.class).orElse(null);
        if (account == null) {
            return;
        }
        addAction(
                new GuidedAction.Builder(context)
                        .icon(report.getStatus().getIconResId())
                        .title(getTitle(account))
                        .description(getDescription(report))
                        .multilineDescription(true)
                        .build(),
                new OnActionListener<GuidedAction>() {
                    @Override
                    public void onButtonClicked(GuidedAction action) {
                        // Failures while building or adding the provider's fragment are logged and
                        // swallowed, so a broken provider leaves the list usable.
                        try {
                            addFragment(report.getProvider().getFactory().getSettingsFragment());
                        } catch (Exception e) {
                            LOG.error("Failed to open source step: {}", report.getProvider(), e);
                        }
                    }
                }
        );
    }

    private String getDescription(final Report report) {
        return String.format("%s: %s", formatter.formatDurationAgo(report.getTimestamp()), report.getMessage());
    }

    private String getTitle(final Account<?> account) {
        final String providerName = account.getProvider().getName(context);
        final String accountName = account.getName();
        // Equal provider and account names are shown once; otherwise the title is the provider
        // name followed by the account name in parentheses, so provider A and account B give "A
        // (B)".
        if (Objects.equals(providerName, accountName)) {
            return accountName;
        } else {
            return String.format("%s (%s)", providerName, account.getName());
        }
    }

    @Override
    public String getDescriptionForParent(Activity activity) {
        return activity.getString(R.string.pref_source_status_summary);
    }

    @Override
    public Drawable getIcon(final Activity activity) {
        maybeInit(activity);
        return activity.getDrawable(getStatus().getIconResId());
    }

    @Override
    public Drawable getIconForParent(final Activity activity) {
        // The parent list shows the same status icon as the step itself.
        return getIcon(activity);
    }

    public Report.Status getStatus() {
        return status;
    }

    public boolean hasReports(final Activity activity) {
        maybeInit(activity);
        return !reports.isEmpty();
    }

    @Override
    protected void init() {
        formatter = new ScreensaverDateFormatter(context);
        reports = db.reports().all().stream().sorted(REPORT_ORDERING).collect(Collectors.toList());
        status = Report.getMostImportant(reports).map(Report::getStatus).orElse(Report.Status.SUCCESS);
    }

    @Override
    protected void onCreateActions(final Bundle savedInstanceState, final Activity activity) {
        for (final Report report : reports) {
            addReport(report);
        }
    }

}
