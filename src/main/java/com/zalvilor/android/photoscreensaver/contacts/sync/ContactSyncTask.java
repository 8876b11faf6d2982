/*
 * Syncs the contacts of one account on a fixed thread pool. run submits load, which asks the
 * account's provider factory for contacts providers, but only when that provider is visible in
 * this context. load saves every fetched contact, then deletes the stored contacts of that account
 * whose ids were not fetched. A failure inside load is passed to the reporter and logged only if
 * the reporter does not take it, and the future then completes with an empty list. shutdown stops
 * the pool with a three-hour limit.
 */
package com.zalvilor.android.photoscreensaver.contacts.sync;

import android.content.Context;

import com.zalvilor.android.photoscreensaver.contacts.provider.ContactsProvider;
import com.zalvilor.android.photoscreensaver.db.Database;
import com.zalvilor.android.photoscreensaver.db.dao.account.Account;
import com.zalvilor.android.photoscreensaver.db.dao.contact.Contact;
import com.zalvilor.android.photoscreensaver.photos.downloader.DownloadReporter;
import com.zalvilor.android.photoscreensaver.settings.SettingsHelper;
import com.zalvilor.android.photoscreensaver.util.ExecutorUtil;
import com.google.common.collect.Sets;
import com.google.common.util.concurrent.ListenableFuture;
import com.google.common.util.concurrent.ListeningExecutorService;
import com.google.common.util.concurrent.MoreExecutors;

import java.util.Collection;
import java.util.Collections;
import java.util.Set;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ContactSyncTask {

    private static final Logger LOG = LoggerFactory.getLogger(ContactSyncTask.class);
    /**
     * TimeUnit.HOURS.toMinutes(3) gives 180 minutes.
     */
    private static final int SHUTDOWN_TIMEOUT_MINS = (int)TimeUnit.HOURS.toMinutes(3);

    private final Context context;
    private final Database db;
    private final SettingsHelper settings;
    private final DownloadReporter reporter;

    private final ListeningExecutorService providerExecutor;

    public ContactSyncTask(final Context context,
                           final Database db,
                           final SettingsHelper settings,
                           final DownloadReporter reporter,
                           final int threads) {
        this.context = context;
        this.db = db;
        this.settings = settings;
        this.reporter = reporter;
        // threads is the pool size, so at most that many accounts sync at once.
        // Executors.newFixedThreadPool throws IllegalArgumentException when threads is zero or
        // less.
        this.providerExecutor = MoreExecutors.listeningDecorator(Executors.newFixedThreadPool(threads));
    }

    private <T extends Account.Data> Collection<ContactsProvider> load(final Account<T> account) {
        // The stream holds a single account. If its provider is not visible, the filter leaves
        // providers empty, so syncedIds stays empty and the difference below deletes every stored
        // contact of the account.
        final Collection<ContactsProvider> providers = Stream.of(account)
                .filter(a -> a.getProvider().isVisible(context))
                .flatMap(a -> a.getProvider().<T>getFactory().getContactsProvider(context, settings, db, a).stream())
                .collect(Collectors.toList());
        try {
            // Ids are gathered across all providers, so a contact returned by any one of them is
            // kept.
            final Set<String> syncedIds = Sets.newHashSet();
            for (final ContactsProvider contactsProvider : providers) {
                final Collection<Contact> contacts = contactsProvider.getContacts();
                for (final Contact contact : contacts) {
                    db.contacts().save(contact);
                    syncedIds.add(contact.getId());
                }
            }
            LOG.debug("Synced {} {} contacts", syncedIds.size(), account.getProvider());
            // Remove stored contacts of this account that were not part of this sync
            final Sets.SetView<String> toDelete = Sets.difference(db.contacts().ids(account), syncedIds);
            db.contacts().delete(account, toDelete);
        } catch (final Exception e) {
            // Wrapping lets the checked exception from getContacts leave load. The catch in run
            // then handles it.
            throw new RuntimeException(e);
        }
        return providers;
    }

    public <T extends Account.Data> ListenableFuture<Collection<ContactsProvider>> run(final Account<T> account) {
        return providerExecutor.submit(() -> {
            try {
                return load(account);
            } catch (final Exception e) {
                // A false result from reporter.exception means it did not take the error, so it is
                // logged here instead.
                if (!reporter.exception(account, e)) {
                    LOG.error(account + ": Failed to add provider", e);
                }
                // Returning an empty list makes the future complete normally instead of failing.
                return Collections.emptyList();
            }
        });
    }

    public void shutdown() {
        // Passes the 180-minute limit to ExecutorUtil for the pool that run submits to.
        ExecutorUtil.shutdownQuietly(providerExecutor, SHUTDOWN_TIMEOUT_MINS);
        LOG.debug("Updated providers.");
    }
}
