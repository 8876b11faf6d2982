/*
 * Presents a paged source as one lazy sequence. Iterators call getPage, which calls the subclass's
 * loadNextPage whenever the current page is missing or used up, until markFinished has been
 * called. The page and the flag live on the iterable, so all its iterators share one cursor.
 */
package com.zalvilor.android.photoscreensaver.util;

import com.google.common.collect.UnmodifiableIterator;

import java.util.Collections;
import java.util.Iterator;

public abstract class PageIterable<T> implements Iterable<T> {

    private boolean finished = false;
    private Iterator<T> page;

    private synchronized Iterator<T> getPage() {
        // A page loaded together with markFinished is still drained first, since finished is only
        // checked once the page is empty; an empty page before finishing triggers another load.
        while (page == null || !page.hasNext()) {
            if (finished) {
                return Collections.emptyIterator();
            }
            page = loadNextPage();
        }
        return page;
    }

    protected boolean isFinished() {
        return finished;
    }

    @Override
    public Iterator<T> iterator() {
        return new UnmodifiableIterator<T>() {
            @Override
            public boolean hasNext() {
                return getPage().hasNext();
            }

            @Override
            public T next() {
                return getPage().next();
            }
        };
    }

    protected abstract Iterator<T> loadNextPage();

    protected void markFinished() {
        finished = true;
    }
}
