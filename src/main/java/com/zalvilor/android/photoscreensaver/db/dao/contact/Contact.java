/*
 * Holds one contact row: an id, its photo provider, the owning account id and a display name.
 * Identity is the id alone. makeId and unmakeId build and split the account-prefixed form of that
 * id.
 */
package com.zalvilor.android.photoscreensaver.db.dao.contact;

import com.zalvilor.android.photoscreensaver.db.dao.account.Account;
import com.zalvilor.android.photoscreensaver.sources.PhotoProviderType;
import com.google.common.base.MoreObjects;
import com.google.common.base.Preconditions;
import com.google.common.base.Strings;
import com.google.common.collect.Ordering;

import java.util.Objects;

public class Contact {

    /**
     * Orders by name with null treated as empty, so unnamed contacts sort first. The String
     * comparison is case-sensitive, so uppercase letters sort before lowercase.
     */
    public static final Ordering<Contact> SORT_ORDER = new Ordering<Contact>() {
        @Override
        public int compare(final Contact a, final Contact b) {
            return Ordering.natural().compare(Strings.nullToEmpty(a.getName()), Strings.nullToEmpty(b.getName()));
        }
    };

    private final String id;
    private final PhotoProviderType provider;
    private final String accountId;
    private final String name;

    public Contact(final String id, final PhotoProviderType provider, final String accountId, final String name) {
        this.id = id;
        this.provider = provider;
        this.accountId = accountId;
        this.name = name;
    }

    /**
     * Prefixes the raw id with the account id and a colon: account id "acc1" and id "42" give
     * "acc1:42".
     */
    public static String makeId(final Account<?> account, final String id) {
        return String.format("%s:%s", account.getId(), id);
    }

    /**
     * Returns everything after the first colon, so "acc1:42" gives "42" and "a:b:c" gives "b:c". A
     * string with no colon, or one that starts with a colon, fails checkState with
     * IllegalStateException.
     */
    public static String unmakeId(final String with) {
        final int p = with.indexOf(':');
        Preconditions.checkState(p > 0, "Invalid id: %s", with);
        return with.substring(p + 1);
    }

    @Override
    public boolean equals(final Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof Contact)) {
            return false;
        }
        final Contact contact = (Contact) o;
        // Equality and hashCode use only id, so two contacts with the same id but different names
        // count as one in sets and maps.
        return Objects.equals(id, contact.id);
    }

    public String getAccountId() {
        return accountId;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public PhotoProviderType getProvider() {
        return provider;
    }

    @Override
    public int hashCode() {
        return Objects.hash(id);
    }

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this)
            .add("id", id)
            .add("provider", provider)
            .add("accountId", accountId)
            .add("name", name)
            .toString();
    }
}
