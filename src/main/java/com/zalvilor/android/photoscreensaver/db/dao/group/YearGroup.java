/*
 * A group keyed by a year number, built from the period column by GroupBaseDao.toYearGroup.
 */
package com.zalvilor.android.photoscreensaver.db.dao.group;

import com.zalvilor.android.photoscreensaver.db.dao.Source;
import com.zalvilor.android.photoscreensaver.sources.SourceType;

import java.util.Collection;

public class YearGroup extends AbstractGroup {

    private final int year;

    /**
     * Package-private, so year groups are created only inside this package, such as by the cursor
     * mapper.
     */
    YearGroup(final int year, final GroupType type, final int count, final SourceType sourceType, final String id, final Collection<Source> sources) {
        super(type, count, sourceType, id, sources);
        this.year = year;
    }

    public int getYear() {
        return year;
    }

}
