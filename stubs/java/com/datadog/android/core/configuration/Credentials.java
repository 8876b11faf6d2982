/*
 * Stand-in for the Datadog Android SDK 1.x (com.datadog.android), not the real one: a plain
 * local stand-in written from the app's callers. It sends nothing anywhere.
 */
package com.datadog.android.core.configuration;

public class Credentials {

    private final String clientToken;
    private final String envName;
    private final String variant;
    private final String rumApplicationId;
    private final String serviceName;

    public Credentials(final String clientToken, final String envName, final String variant,
                       final String rumApplicationId, final String serviceName) {
        this.clientToken = clientToken;
        this.envName = envName;
        this.variant = variant;
        this.rumApplicationId = rumApplicationId;
        this.serviceName = serviceName;
    }

    public String getClientToken() {
        return clientToken;
    }

    public String getEnvName() {
        return envName;
    }

    public String getRumApplicationId() {
        return rumApplicationId;
    }
}
