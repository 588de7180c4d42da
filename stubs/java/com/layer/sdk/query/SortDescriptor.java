// Stand-in for the messaging service SDK (a chat service is not to be had here): one in-process
// store of conversations and messages, shared by every LayerClient in the process.
package com.layer.sdk.query;

import java.util.Comparator;

public class SortDescriptor {
    public enum Order { ASCENDING, DESCENDING }

    private final Queryable property;
    private final Order order;

    public SortDescriptor(Queryable property, Order order) {
        this.property = property;
        this.order = order;
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    Comparator<Object> comparator() {
        return new Comparator<Object>() {
            @Override
            public int compare(Object a, Object b) {
                Comparable x = (Comparable) property.valueOf(a);
                Comparable y = (Comparable) property.valueOf(b);
                int result = x == null ? (y == null ? 0 : -1) : y == null ? 1 : x.compareTo(y);
                return order == Order.ASCENDING ? result : -result;
            }
        };
    }
}
