/*
 * Holds an immutable username and password pair, parsed from and written back to a single
 * "username:password" string, with value-based equality so two instances with the same parts
 * compare equal.
 */
package com.zalvilor.android.photoscreensaver.auth;

import com.google.common.base.Preconditions;
import com.google.common.base.Strings;

import java.util.Objects;

public class UsernameAndPassword {

    /**
     * Splits at the first colon only, so the password may contain colons: "bob:a:b" gives username
     * "bob" and password "a:b". Input without a colon becomes the username with an empty password,
     * and null or empty input gives two empty strings.
     */
    public static UsernameAndPassword parse(final String usernameAndPassword) {
        if (Strings.isNullOrEmpty(usernameAndPassword)) {
            return new UsernameAndPassword("", "");
        }

        final String username;
        final String password;
        final int index = usernameAndPassword.indexOf(':');
        if (index < 0) {
            username = usernameAndPassword;
            password = "";
        } else {
            username = usernameAndPassword.substring(0, index);
            password = usernameAndPassword.substring(index + 1);
        }
        return new UsernameAndPassword(username, password);
    }

    private final String username;
    private final String password;

    public UsernameAndPassword(final String username, final String password) {
        // Null parts are rejected with a NullPointerException, but empty strings are accepted, and
        // parse relies on that.
        this.username = Preconditions.checkNotNull(username);
        this.password = Preconditions.checkNotNull(password);
    }

    public String getUsername() {
        return username;
    }

    public String getPassword() {
        return password;
    }

    @Override
    public boolean equals(final Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof UsernameAndPassword)) {
            return false;
        }
        final UsernameAndPassword that = (UsernameAndPassword) o;
        return Objects.equals(username, that.username) && Objects.equals(password, that.password);
    }

    @Override
    public int hashCode() {
        return Objects.hash(username, password);
    }

    /**
     * Mostly the inverse of parse: the colon is left out when the password is empty. When both
     * parts are empty it returns null rather than an empty string, so callers must handle null.
     */
    @Override
    public String toString() {
        if (Strings.isNullOrEmpty(username) && Strings.isNullOrEmpty(password)) {
            return null;
        }
        if (Strings.isNullOrEmpty(password)) {
            return username;
        }
        return String.format("%s:%s", username, password);
    }
}
