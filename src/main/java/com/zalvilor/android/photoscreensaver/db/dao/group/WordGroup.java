/*
 * A group keyed by a word, which also carries content ids and an account id on top of the
 * AbstractGroup fields.
 */
package com.zalvilor.android.photoscreensaver.db.dao.group;

import com.zalvilor.android.photoscreensaver.db.dao.Source;
import com.zalvilor.android.photoscreensaver.sources.SourceType;

import java.util.Collection;

public class WordGroup extends AbstractGroup {

    private final String word;
    private final String[] contentIds;
    private final String accountId;

    /**
     * The contentIds array is stored as passed, with no copy.
     */
    public WordGroup(final String word, final String[] contentIds, final GroupType type, final int count, final SourceType sourceType, final String id, final String accountId, final Collection<Source> sources) {
        super(type, count, sourceType, id, sources);
        this.word = word;
        this.contentIds = contentIds;
        this.accountId = accountId;
    }

    public String getAccountId() {
        return accountId;
    }

    /**
     * Returns the stored array itself, so changes a caller makes to it show up in this group.
     */
    public String[] getContentIds() {
        return contentIds;
    }

    public String getWord() {
        return word;
    }

}
