package com.amazon.clouddrive.utils;

/**
 * An optional value.
 *
 * @param <T> Class type to represent
 */
public abstract class Optional<T> {
    /**
     * One shared empty instance serves every type parameter; the unchecked return in absent()
     * holds because None stores no value of any type.
     */
    private static final Optional NONE = new None();

    private final boolean mHasValue;

    /**
     * Create an empty Optional
     *
     * @param <V> Class type
     * @return Empty Optional
     */
    public static <V> Optional<V> absent() {
        //noinspection unchecked
        return NONE;
    }

    /**
     * Create an Optional with a value
     *
     * @param value Value to use
     * @param <V>   Class type
     * @return Optional
     */
    public static <V> Optional<V> of(final V value) {
        // A null value still gives a present Optional, so isPresent() is true while get() returns
        // null.
        return new Some<V>(value);
    }

    Optional(final boolean hasValue) {
        mHasValue = hasValue;
    }

    public final boolean isPresent() {
        return mHasValue;
    }

    /**
     * Gets the optional value
     *
     * @return Value if it exists, otherwise return {@code null}.
     */
    public abstract T get();

    private static final class Some<V> extends Optional<V> {
        private final V item;

        private Some(final V item) {
            super(true);
            this.item = item;
        }

        @Override
        public V get() {
            return item;
        }

        @Override
        public boolean equals(final Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;

            final Some<?> some = (Some<?>) o;

            // Two Some instances are equal when their items are equal or both null; None relies on
            // identity, since only one instance exists.
            return !(item != null ? !item.equals(some.item) : some.item != null);
        }

        @Override
        public int hashCode() {
            return item != null ? item.hashCode() : 0;
        }
    }

    private static final class None extends Optional {
        private None() {
            super(false);
        }

        @Override
        public Object get() {
            return null;
        }
    }
}
