/*
 * Builds a parameterised SQL WHERE clause and its bound argument list side by side. Each add
 * appends one parenthesised condition plus the string form of its values, and where joins the
 * conditions with the builder's AND or OR. A nested builder is added as one bracketed group with
 * its args appended after the existing ones, so placeholders and args stay in the same order. As a
 * Parcelable it writes conditions, args and the joiner name, and the Parcel constructor reads them
 * back in that same order.
 */
package com.zalvilor.android.photoscreensaver.db;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.common.base.Strings;
import com.google.common.collect.Iterables;
import com.google.common.collect.Lists;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.function.Function;

public class ConditionBuilder implements Parcelable {

    /**
     * Generator to apply an operator.
     */
    public enum Operator {
        EQUALS("= ?"),
        /**
         * IN builds one placeholder per value, so three values give "IN(?, ?, ?)".
         */
        IN(iterable -> "IN(" + DatabaseUtil.makePlaceholders(Iterables.size(iterable)) + ")"),
        NOT_EQUALS("!= ?"),
        LIKE("LIKE ?"),
        NOT_LIKE("NOT LIKE ?"),
        BETWEEN("BETWEEN ? AND ?"),
        /**
         * IS_FALSE, IS_TRUE and the null checks have no placeholder, so their values should be
         * empty for args to match the placeholders.
         */
        IS_FALSE("= 0"),
        IS_TRUE("= 1"),
        IS_NULL("IS NULL"),
        IS_NOT_NULL("IS NOT NULL"),
        LESS_THAN("< ?"),
        LESS_THAN_OR_EQUAL("<= ?"),
        GREATER_THAN("> ?"),
        GREATER_THAN_OR_EQUAL(">= ?"),
        GLOB("GLOB ?"),
        ;

        private final Function<Iterable<?>, String> generator;

        Operator(final String text) {
            // Fixed-text operators ignore the values they are given.
            this(values -> text);
        }

        Operator(final Function<Iterable<?>, String> generator) {
            this.generator = generator;
        }

        public String getSql(final Iterable<?> values) {
            return generator.apply(values);
        }
    }

    /**
     * Different joins to join conditions.
     */
    public enum Joiner {
        AND("AND"),
        OR("OR");

        private final com.google.common.base.Joiner joiner;

        Joiner(final String joinWord) {
            // Spaces go around the word, so ["(a = ?)", "(b = ?)"] joined with AND gives "(a = ?)
            // AND (b = ?)".
            joiner = com.google.common.base.Joiner.on(" " + joinWord + " ");
        }

        public String join(Iterable<?> conditions) {
            return joiner.join(conditions);
        }
    }

    public static final Creator<ConditionBuilder> CREATOR = new Creator<ConditionBuilder>() {
        @Override
        public ConditionBuilder createFromParcel(final Parcel in) {
            return new ConditionBuilder(in);
        }

        @Override
        public ConditionBuilder[] newArray(final int size) {
            return new ConditionBuilder[size];
        }
    };

    /**
     * Both lists keep insertion order. Args are stored as strings only.
     */
    private final List<String> condition = Lists.newLinkedList();
    private final List<String> args = Lists.newLinkedList();

    private final Joiner joiner;


    private ConditionBuilder(final Parcel in) {
        in.readStringList(condition);
        in.readStringList(args);
        // The read order must match the write order in writeToParcel.
        joiner = Joiner.valueOf(in.readString());
    }

    public ConditionBuilder(final Joiner joiner) {
        this.joiner = joiner;
    }

    public ConditionBuilder add(final ConditionBuilder builder) {
        // An empty nested builder adds no group, but any args it holds are still appended.
        if (builder.hasConditions()) {
            condition.add("(" + builder.where() + ")");
        }
        args.addAll(builder.args);
        return this;
    }

    public final ConditionBuilder add(final String column, final Operator op, final Iterable<?> values) {
        // A null or empty column adds no condition, yet its values are still bound. A null op adds
        // the text alone, so add("x > ?", null, 5) gives "(x > ?)" with arg "5".
        if (!Strings.isNullOrEmpty(column)) {
            final String condition = column + (op == null ? "" : " " + op.getSql(values));
            this.condition.add("(" + condition + ")");
        }
        for (final Object value : values) {
            // String.valueOf turns a null value into the text "null".
            this.args.add(String.valueOf(value));
        }
        return this;
    }

    @SafeVarargs
    public final <T> ConditionBuilder add(final String condition, final Operator op, final T... args) {
        return add(condition, op, Arrays.asList(args));
    }

    public String[] args() {
        // Returns a new array in the order the placeholders appear in where().
        return args.toArray(new String[0]);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public List<String> getArgs() {
        return Collections.unmodifiableList(args);
    }

    public boolean hasConditions() {
        return !condition.isEmpty();
    }

    public String where() {
        // With no conditions this returns an empty string.
        return joiner.join(condition);
    }

    @Override
    public void writeToParcel(final Parcel dest, final int flags) {
        dest.writeStringList(condition);
        dest.writeStringList(args);
        dest.writeString(joiner.name());
    }
}
