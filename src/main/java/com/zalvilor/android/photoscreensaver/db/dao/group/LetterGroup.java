/*
 * A group keyed by a letter string, read from ALIAS_LETTER by GroupBaseDao.toLetterGroup; every
 * other field comes from AbstractGroup.
 */
package com.zalvilor.android.photoscreensaver.db.dao.group;

import com.zalvilor.android.photoscreensaver.db.dao.Source;
import com.zalvilor.android.photoscreensaver.sources.SourceType;

import java.util.Collection;

public class LetterGroup extends AbstractGroup {

    private final String letter;

    /**
     * Public, unlike the YearGroup constructor, so code outside this package can also build letter
     * groups.
     */
    public LetterGroup(final String letter, final GroupType type, final int count, final SourceType sourceType, final String id, final Collection<Source> sources) {
        super(type, count, sourceType, id, sources);
        this.letter = letter;
    }

    public String getLetter() {
        return letter;
    }

}
