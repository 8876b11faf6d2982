/*
 * Sort direction, sent lowercased as asc or desc.
 */
package com.zalvilor.android.photoscreensaver.sources.fivehundredpx.client.constants;

public enum SortDirection {

    ASC, DESC

}
