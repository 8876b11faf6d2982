/*
 * Builds iterators whose source is not created until first used.
 */
package com.zalvilor.android.photoscreensaver.util;

import com.google.common.base.Supplier;
import com.google.common.base.Suppliers;
import com.google.common.collect.UnmodifiableIterator;

import java.util.Iterator;

public class IteratorUtil {

    /**
     * The supplier runs on the first call to hasNext or next, and only once, because memoize keeps
     * its iterator. The returned iterator does not support remove.
     */
    public static <T> Iterator<T> lazy(final Supplier<Iterator<T>> ps) {
        final Supplier<Iterator<T>> supplier = Suppliers.memoize(ps);
        return new UnmodifiableIterator<T>() {
            @Override
            public boolean hasNext() {
                return supplier.get().hasNext();
            }

            @Override
            public T next() {
                return supplier.get().next();
            }
        };
    }

}
