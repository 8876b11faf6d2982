/*
 * Collects items from any thread, grouped by a key, and hands each group to the subclass's process
 * method on one background thread at a fixed period. add writes into a shared multimap under the
 * object lock. Each run snapshots the keys, then removes and processes one group at a time, so
 * process runs without the lock while adds continue. start must be called before stop.
 */
package com.zalvilor.android.photoscreensaver.util;

import com.google.common.collect.ImmutableList;
import com.google.common.collect.Multimap;
import com.google.common.collect.HashMultimap;
import com.google.common.collect.ImmutableSet;

import java.util.Collection;
import java.util.Set;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public abstract class BatchProcessor<N, T> {

    /**
     * HashMultimap keeps one copy of an equal item per key, so an item added twice before a run is
     * processed once.
     */
    private final Multimap<N, T> items = HashMultimap.create();
    private ScheduledExecutorService executor;

    public synchronized void add(final N name, final T item) {
        items.put(name, item);
    }

    private synchronized Set<N> getNamespaces() {
        return ImmutableSet.copyOf(items.keySet());
    }

    private synchronized Collection<T> takeItems(final N name) {
        final ImmutableList<T> result = ImmutableList.copyOf(items.get(name));
        items.removeAll(name);
        return result;
    }

    protected abstract void process(N namespace, Collection<T> items);

    public void start(final int period, final TimeUnit timeUnit) {
        this.executor = Executors.newSingleThreadScheduledExecutor();
        // The first run comes one period after start, and if process throws, the scheduled
        // executor suppresses all later runs.
        executor.scheduleAtFixedRate(() -> {
            for (final N namespace : getNamespaces()) {
                final Collection<T> items = takeItems(namespace);
                if (!items.isEmpty()) {
                    process(namespace, items);
                }
            }
        }, period, period, timeUnit);
    }

    public void stop() {
        try {
            executor.shutdown();
            executor.awaitTermination(10, TimeUnit.SECONDS);
        } catch (final InterruptedException e) {
            // Ignore
        }
    }

}
