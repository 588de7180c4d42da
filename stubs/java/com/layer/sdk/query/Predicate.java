// Stand-in for the messaging service SDK (a chat service is not to be had here): one in-process
// store of conversations and messages, shared by every LayerClient in the process.
// EQUAL_TO: the property's value equals the argument. IN: the property's value is one of the
// argument's values, or, for a collection property (participants), holds one of them.
package com.layer.sdk.query;

import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;

public class Predicate {
    /**
     * Only two operators here; the SDK's Predicate.Operator has more, such as NOT_EQUAL_TO and
     * LESS_THAN.
     */
    public enum Operator { EQUAL_TO, IN }

    private final Queryable property;
    private final Operator operator;
    private final Object value;

    public Predicate(Queryable property, Operator operator, Object value) {
        this.property = property;
        this.operator = operator;
        this.value = value;
    }

    public boolean matches(Object item) {
        Object actual = property.valueOf(item);
        switch (operator) {
            case EQUAL_TO:
                return actual == null ? value == null : actual.equals(value);
            default:
                Collection<?> wanted = value instanceof Collection ? (Collection<?>) value
                        : value instanceof Object[] ? Arrays.asList((Object[]) value) : Collections.singletonList(value);
                if (actual instanceof Collection) {
                    return !Collections.disjoint((Collection<?>) actual, wanted);
                }
                return wanted.contains(actual);
        }
    }
}
