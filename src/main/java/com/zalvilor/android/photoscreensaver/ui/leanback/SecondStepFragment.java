/*
 * Base for Leanback guided-step screens. Subclasses register rows through addAction inside
 * onCreateActions, and click and edit events are dispatched through an id-keyed map of wrappers.
 * Settings, monitoring, database and activity are fetched lazily by maybeInit, which every getter
 * calls first, so a step can build its parent row before its own onCreate. A step appears in a
 * parent through createActionForParent or addStepAction, and on destroy it refreshes those rows'
 * descriptions.
 */
package com.zalvilor.android.photoscreensaver.ui.leanback;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.leanback.app.GuidedStepSupportFragment;
import androidx.leanback.widget.GuidanceStylist;
import androidx.leanback.widget.GuidedAction;
import androidx.leanback.widget.GuidedActionsStylist;

import com.zalvilor.android.photoscreensaver.PhotoScreensaverApplication;
import com.zalvilor.android.photoscreensaver.R;
import com.zalvilor.android.photoscreensaver.db.Database;
import com.zalvilor.android.photoscreensaver.db.dao.account.Account;
import com.zalvilor.android.photoscreensaver.logging.Monitoring;
import com.zalvilor.android.photoscreensaver.settings.SettingsHelper;
import com.google.api.client.util.Maps;
import com.google.common.base.Strings;
import com.google.common.collect.Lists;

import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class SecondStepFragment extends GuidedStepSupportFragment {

    private static final Logger LOG = LoggerFactory.getLogger(SecondStepFragment.class);

    /**
     * Shared by every instance of every subclass and starting at 0, so the first action registered
     * without a positive id gets 0 and the next gets 1.
     */
    private static long actionIdCounter = 0;
    private static final String KEY_ACCOUNT_ID = "accountId";

    protected SettingsHelper settings;
    protected Monitoring monitoring;
    protected Database db;
    protected Activity context;

    /**
     * Keyed by action id in insertion order; the values become the displayed rows, so rows appear
     * in addAction call order.
     */
    private final Map<Long, GuidedActionWrapper> actions;
    /**
     * Actions this step built for parent screens; onDestroy rewrites their descriptions.
     */
    private final Collection<GuidedAction> createdActions;

    private int titleResId;
    private int descriptionResId;
    private int breadcrumbResId;
    private int iconResId;

    protected SecondStepFragment(final int titleResId, final int descriptioResId) {
        this(titleResId, descriptioResId, R.string.app_name);
    }

    protected SecondStepFragment(final int titleResId, final int descriptioResId, final int breadcrumbResId) {
        this(titleResId, descriptioResId, breadcrumbResId, R.drawable.ic_launcher_large);
    }

    protected SecondStepFragment(final int titleResId, final int descriptioResId, final int breadcrumbResId, final int iconResId) {
        this.titleResId = titleResId;
        this.descriptionResId = descriptioResId;
        this.breadcrumbResId = breadcrumbResId;
        this.iconResId = iconResId;

        this.actions = Maps.newLinkedHashMap();
        this.createdActions = Lists.newLinkedList();
    }

    /**
     * Stores only the account id, or null for a null account, in a new bundle that replaces any
     * existing arguments; getAccount reads it back.
     */
    public static <T extends GuidedStepSupportFragment> T createWithAccount(final T fragment, final Account<?> account) {
        final Bundle arguments = new Bundle();
        arguments.putString(KEY_ACCOUNT_ID, account == null ? null : account.getId());

        fragment.setArguments(arguments);
        return fragment;
    }

    /**
     * An id below 1 is replaced by the next shared counter value. Re-registering an id already
     * present replaces the earlier wrapper but keeps its position in the map.
     */
    protected GuidedAction addAction(final GuidedAction action) {
        if (action.getId() < 1) {
            action.setId(actionIdCounter++);
        }
        actions.put(action.getId(), new GuidedActionWrapper(action, null));
        return action;
    }

    protected GuidedAction addAction(final GuidedAction action, final OnActionListener<GuidedAction> callback) {
        if (action.getId() < 1) {
            action.setId(actionIdCounter++);
        }
        actions.put(action.getId(), new GuidedActionWrapper(action, callback));
        return action;
    }

    protected void addFragment(final GuidedStepSupportFragment fragment) {
        GuidedStepSupportFragment.add(requireFragmentManager(), fragment);
    }

    /**
     * Builds the child's row with this step's context, which maybeInit sets, and pushes the child
     * onto the fragment manager when that row is clicked.
     */
    protected GuidedAction addStepAction(final SecondStepFragment step) {
        return addAction(step.createActionForParent(context), new OnActionListener<GuidedAction>() {
            @Override
            public void onButtonClicked(GuidedAction action) {
                addFragment(step);
            }
        });
    }

    protected void clearActions() {
        actions.clear();
        setActions(Collections.emptyList());
    }

    /**
     * An IllegalStateException from requireFragmentManager (fragment not attached) or from
     * popBackStack is logged rather than rethrown.
     */
    protected void close() {
        try {
            requireFragmentManager().popBackStack();
        } catch (IllegalStateException exception) {
            LOG.warn("Failed to pop from back stack: {}", exception.getMessage());
        }
    }

    /**
     * Builds the row a parent shows for this step from its title, parent description and parent
     * icon. It records the row so onDestroy can refresh its description.
     */
    public GuidedAction createActionForParent(final Activity context) {
        maybeInit(context);

        final GuidedAction action = new GuidedAction.Builder(context)
                .title(getTitle(context))
                .description(getDescriptionForParent(context))
                .icon(getIconForParent(context))
                .build();

        createdActions.add(action);
        return action;
    }

    /**
     * Null when there are no arguments, when the stored id is null or empty, or when the database
     * holds no such account. The result is an unchecked cast to the caller's data type.
     */
    protected <T extends Account.Data> Account<T> getAccount() {
        final Bundle arguments = getArguments();
        if (arguments == null) {
            return null;
        } else {
            final String accountId = arguments.getString(KEY_ACCOUNT_ID);
            return Strings.isNullOrEmpty(accountId) ? null : (Account) db.accounts().get(accountId, Account.Data.class).orElse(null);
        }
    }

    protected String getBreadcrumb(final Activity context) {
        maybeInit(context);

        return breadcrumbResId <= 0 ? null : context.getString(breadcrumbResId);
    }

    protected String getDescription(final Activity context) {
        maybeInit(context);

        return descriptionResId <= 0 ? null : context.getString(descriptionResId);
    }

    /**
     * Summary shown under this step's row in the parent. It defaults to the step's own
     * description, which subclasses can replace with a current value.
     */
    protected String getDescriptionForParent(final Activity context) {
        maybeInit(context);

        return getDescription(context);
    }

    protected List<GuidedAction> getGuidedActions() {
        return actions.values().stream()
                .map(GuidedActionWrapper::getAction)
                .collect(Collectors.toList());
    }

    protected Drawable getIcon(final Activity context) {
        maybeInit(context);
        return iconResId <= 0 ? null : context.getDrawable(iconResId);
    }

    protected Drawable getIconForParent(final Activity context) {
        maybeInit(context);
        return null;
    }

    protected String getTitle(final Activity context) {
        maybeInit(context);
        return titleResId <= 0 ? null : context.getString(titleResId);
    }

    protected boolean hasActions() {
        return !actions.isEmpty();
    }

    /**
     * Hook run once by maybeInit after settings, monitoring, db and context are set, so overrides
     * can use them.
     */
    protected void init() {
    }

    /**
     * A null settings field marks the step as uninitialised, so the lookup and init() happen only
     * on the first call, whichever getter or lifecycle method makes it.
     */
    protected void maybeInit(final Activity context) {
        if (settings == null) {
            settings = PhotoScreensaverApplication.getSettings(context);
            monitoring = PhotoScreensaverApplication.getMonitoring(context);
            db = PhotoScreensaverApplication.getDatabase(context);
            this.context = context;
            init();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Runs before super.onCreate so the dependencies and init() are ready before the
        // superclass starts building the step.
        maybeInit(getActivity());

        super.onCreate(savedInstanceState);
    }

    protected abstract void onCreateActions(@Nullable final Bundle savedInstanceState, final Activity context);

    /**
     * Rebuilds from scratch: the map is cleared, the subclass re-adds its actions, and they are
     * copied in map order into Leanback's list.
     */
    @Override
    public final void onCreateActions(@NonNull final List<GuidedAction> actions, @Nullable final Bundle savedInstanceState) {
        this.actions.clear();

        onCreateActions(savedInstanceState, getActivity());
        for (final GuidedActionWrapper action : this.actions.values()) {
            actions.add(action.getAction());
        }
    }

    @NonNull
    @Override
    public GuidedActionsStylist onCreateActionsStylist() {
        // Makes the title and description views clickable and sends taps to onGuidedActionClicked
        // with the action bound to the holder at tap time.
        return new GuidedActionsStylist() {
            @Override
            public void onBindViewHolder(@NonNull ViewHolder vh, GuidedAction action) {
                super.onBindViewHolder(vh, action);
                View.OnClickListener actionTapped = view -> onGuidedActionClicked(vh.getAction());
                TextView main = vh.getTitleView();
                main.setClickable(true);
                main.setOnClickListener(actionTapped);
                TextView description = vh.getDescriptionView();
                description.setClickable(true);
                description.setOnClickListener(actionTapped);
            }
        };
    }

    @NonNull
    @Override
    public final GuidanceStylist.Guidance onCreateGuidance(@Nullable final Bundle savedInstanceState) {
        final Activity context = getActivity();
        return new GuidanceStylist.Guidance(getTitle(context), getDescription(context), getBreadcrumb(context), null);
    }

    @Override
    public void onDestroy() {
        // Refreshes each parent row's description so the parent shows what was chosen here, using
        // the context stored by maybeInit.
        for (final GuidedAction action : createdActions) {
            action.setDescription(getDescriptionForParent(context));
        }

        super.onDestroy();
    }

    @Override
    public final void onGuidedActionClicked(final GuidedAction action) {
        // Ids without a wrapper are ignored; the superclass is notified either way.
        final GuidedActionWrapper wrapper = actions.get(action.getId());
        if (wrapper != null) {
            wrapper.click();
        }

        super.onGuidedActionClicked(action);
    }

    @Override
    public long onGuidedActionEditedAndProceed(final GuidedAction action) {
        final GuidedActionWrapper wrapper = actions.get(action.getId());
        if (wrapper != null) {
            wrapper.edit();
        }
        return super.onGuidedActionEditedAndProceed(action);
    }

    /**
     * Same rebuild as onCreateActions but with no saved state, then the new rows replace the
     * displayed list through setActions.
     */
    protected void recreateActions() {
        this.actions.clear();

        onCreateActions(null, getActivity());
        setActions(getGuidedActions());
    }

    protected void setBreadcrumbResId(int breadcrumbResId) {
        this.breadcrumbResId = breadcrumbResId;
    }

    protected void setDescriptionResId(int descriptionResId) {
        this.descriptionResId = descriptionResId;
    }

    protected void setIconResId(int iconResId) {
        this.iconResId = iconResId;
    }

    protected void setTitleResId(int titleResId) {
        this.titleResId = titleResId;
    }
}
