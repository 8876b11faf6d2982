/*
 * Kinds of group, decoded from the ALIAS_TYPE column by the cursor mappers.
 */
package com.zalvilor.android.photoscreensaver.db.dao.group;

public enum GroupType {
    ALBUM,PHOTO
}
