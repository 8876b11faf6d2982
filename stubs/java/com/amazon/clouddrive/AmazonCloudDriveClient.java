/*
 * Stand-in for the Amazon Cloud Drive SDK for Android (com.amazon.clouddrive), not the real one:
 * the SDK is not served by Maven. Written from the app's callers only, which build a client and
 * make no calls on it (the Amazon Drive source lists no albums or photos).
 */
package com.amazon.clouddrive;

import com.amazon.clouddrive.configuration.AccountConfiguration;
import com.amazon.clouddrive.configuration.ClientConfiguration;

public class AmazonCloudDriveClient {

    private final AccountConfiguration accountConfiguration;
    private final ClientConfiguration clientConfiguration;

    public AmazonCloudDriveClient(final AccountConfiguration accountConfiguration, final ClientConfiguration clientConfiguration) {
        this.accountConfiguration = accountConfiguration;
        this.clientConfiguration = clientConfiguration;
    }
}
