/*
 * Shows one checkbox action for each contact stored for the account. A checkbox is checked when
 * its user id is in the set from getUserIds. Toggling one copies that set, adds or removes the id,
 * hands the copy to setUserIds, saves the account at once and refreshes the description.
 * addedActions lets the description turn the selected ids back into contact names. hasChanged
 * makes onDestroy start a single download for the account after any number of toggles.
 */
package com.zalvilor.android.photoscreensaver.settings.steps.sources;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.widget.TextView;

import androidx.leanback.widget.GuidedAction;

import com.zalvilor.android.photoscreensaver.R;
import com.zalvilor.android.photoscreensaver.db.dao.account.Account;
import com.zalvilor.android.photoscreensaver.db.dao.contact.Contact;
import com.zalvilor.android.photoscreensaver.photos.downloader.PhotoDownloadService;
import com.zalvilor.android.photoscreensaver.sources.PhotoProviderType;
import com.zalvilor.android.photoscreensaver.ui.leanback.OnActionListener;
import com.zalvilor.android.photoscreensaver.ui.leanback.SecondStepFragment;
import com.google.api.client.util.Maps;
import com.google.common.base.Joiner;
import com.google.common.collect.Collections2;

import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public abstract class AbstractChooseContactsStep<T extends Account.Data> extends SecondStepFragment {

    /**
     * Null titles are dropped instead of being printed as "null".
     */
    private static final Joiner USER_ID_JOINER = Joiner.on(", ").skipNulls();

    /**
     * Set in init from getAccount. The checkbox listeners save this object after changing its user
     * ids through setUserIds.
     */
    protected Account<T> account;
    private boolean hasChanged;
    /**
     * Maps a user id to the checkbox built for it. If two contacts give the same user id, the
     * later one replaces the earlier entry.
     */
    private final Map<String, GuidedAction> addedActions = Maps.newHashMap();

    protected AbstractChooseContactsStep(final PhotoProviderType type) {
        super(R.string.pref_user_id_title, R.string.pref_user_id_summary, type.getName(), type.getIcon());
    }

    protected abstract Set<String> getUserIds();

    protected abstract void setUserIds(final Set<String> userIds);

    private void addContactAction(final Context context, final Contact contact) {
        // The stored selection uses the id returned by Contact.unmakeId, not the raw contact id.
        // Membership checks, edits and the addedActions key all use this value.
        final String userId = Contact.unmakeId(contact.getId());
        final GuidedAction action = addAction(
                new GuidedAction.Builder(context)
                        .title(contact.getName())
                        .checkSetId(-1)
                        .checked(getUserIds().contains(userId))
                        .build(),
                new OnActionListener<>() {
                    @Override
                    public void onButtonClicked(final GuidedAction action) {
                        // Works on a copy and passes the whole new set to setUserIds, rather than
                        // editing the set getUserIds returned.
                        final Set<String> userIds = new HashSet<>(getUserIds());
                        // isChecked is read as the box's state after the click, and the id is
                        // added or removed to match.
                        if (action.isChecked()) {
                            userIds.add(userId);
                        } else {
                            userIds.remove(userId);
                        }

                        hasChanged = true;
                        setUserIds(userIds);
                        db.accounts().save(account);
                        updateDescription();
                    }
                });
        addedActions.put(userId, action);
    }

    @Override
    protected void init() {
        account = getAccount();
        super.init();
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        // Reset on every creation, so changes from an earlier instance never trigger a download.
        hasChanged = false;
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onCreateActions(final Bundle savedInstanceState, final Activity activity) {
        for (final Contact contact : db.contacts().all(account)) {
            addContactAction(activity, contact);
        }
    }

    @Override
    public void onDestroy() {
        // One download start covers all toggles made on this screen.
        if (hasChanged) {
            PhotoDownloadService.start(context, true, Collections.singleton(account), false);
        }

        super.onDestroy();
    }

    private void updateDescription() {
        final TextView view = getGuidanceStylist().getDescriptionView();
        // The description view can be null when the guidance has not been created yet. The refresh
        // is then skipped.
        if (view == null) {
            return;
        }

        view.setText(getDescription(context));
    }

    @Override
    public String getDescription(final Activity activity) {
        // Collections2.transform gives a lazy view, so titles are looked up each time names is
        // read. A selected id with no checkbox shows the "unknown" string. For example, ids {a, b}
        // where only a has an action titled "Ann" give "Ann" joined with that string, in the set's
        // iteration order.
        final Collection<CharSequence> names = Collections2.transform(getUserIds(), s -> {
            final GuidedAction action = addedActions.get(s);
            return action == null ? activity.getString(R.string.unknown) : action.getTitle();
        });
        return names.isEmpty()
                ? activity.getString(R.string.pref_user_id_summary_none)
                : activity.getString(R.string.pref_user_id_summary, USER_ID_JOINER.join(names));
    }

    @Override
    public String getDescriptionForParent(final Activity activity) {
        // The parent only shows a count. For example, three selected ids pick the plural form for
        // 3, and an empty set shows the "none" summary.
        final Set<String> ids = getUserIds();
        return ids.isEmpty()
                ? activity.getString(R.string.pref_user_id_summary_none)
                : activity.getResources().getQuantityString(R.plurals.pref_user_id_summary_number, ids.size(), ids.size());
    }
}
