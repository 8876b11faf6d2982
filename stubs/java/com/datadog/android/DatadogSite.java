/*
 * Stand-in for the Datadog Android SDK 1.x (com.datadog.android), not the real one: a plain
 * local stand-in written from the app's callers. It sends nothing anywhere.
 */
package com.datadog.android;

public enum DatadogSite {
    US1, EU1
}
