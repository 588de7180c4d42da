// Stand-in for the messaging service SDK (a chat service is not to be had here): one in-process
// store of conversations and messages, shared by every LayerClient in the process.
// What to list (conversations or messages), which of them (predicate) and in which order.
package com.layer.sdk.query;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class Query<T> {
    private final Class<T> queryClass;
    private final Predicate predicate;
    private final List<SortDescriptor> sortDescriptors;

    private Query(Builder<T> builder) {
        queryClass = builder.queryClass;
        predicate = builder.predicate;
        sortDescriptors = new ArrayList<SortDescriptor>(builder.sortDescriptors);
    }

    public static <T> Builder<T> builder(Class<T> queryClass) {
        return new Builder<T>(queryClass);
    }

    public Class<T> getQueryClass() {
        return queryClass;
    }

    /** The candidates that match the predicate, in the order of the sort descriptors. */
    public List<T> run(List<T> candidates) {
        List<T> result = new ArrayList<T>();
        for (T item : candidates) if (predicate == null || predicate.matches(item)) result.add(item);
        for (int i = sortDescriptors.size() - 1; i >= 0; i--) {
            Collections.sort(result, sortDescriptors.get(i).comparator());
        }
        return result;
    }

    public static class Builder<T> {
        private final Class<T> queryClass;
        private Predicate predicate;
        private final List<SortDescriptor> sortDescriptors = new ArrayList<SortDescriptor>();

        Builder(Class<T> queryClass) {
            this.queryClass = queryClass;
        }

        public Builder<T> predicate(Predicate predicate) {
            this.predicate = predicate;
            return this;
        }

        public Builder<T> sortDescriptor(SortDescriptor sortDescriptor) {
            sortDescriptors.add(sortDescriptor);
            return this;
        }

        public Query<T> build() {
            return new Query<T>(this);
        }
    }
}
