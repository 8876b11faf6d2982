/*
 * List row ordered first by an explicit order number, then by its header name, which is captured
 * once at construction.
 */
package com.zalvilor.android.photoscreensaver.ui;

import androidx.leanback.widget.HeaderItem;
import androidx.leanback.widget.ListRow;
import androidx.leanback.widget.ObjectAdapter;

public class OrderedListRow extends ListRow implements Comparable<OrderedListRow> {

    private final int order;
    private final String name;

    public OrderedListRow(final int order, final HeaderItem headerItem, final ObjectAdapter adapter) {
        super(headerItem, adapter);
        this.order = order;
        this.name = headerItem.getName();
    }

    @Override
    public int compareTo(final OrderedListRow another) {
        final int compare = Integer.compare(order, another.order);
        // Example: order 1 "B" sorts before order 2 "A", while two rows with order 1 fall back to
        // case-sensitive name order.
        return compare != 0 ? compare : name.compareTo(another.name);
    }
}
