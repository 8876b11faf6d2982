/*
 * Unchecked exception carrying the set of missing Facebook permissions; the message lists them and
 * getPermissions returns the same set.
 */
package com.zalvilor.android.photoscreensaver.sources.facebook;

import java.util.Set;

public class FacebookMissingPermissionsException extends RuntimeException {

    private final Set<String> permissions;

    public FacebookMissingPermissionsException(Set<String> permissions) {
        super("Missing required permissions: " + permissions);
        this.permissions = permissions;
    }

    public Set<String> getPermissions() {
        return permissions;
    }
}
