/*
 * A Kotlin Function1 that passes its argument, cast to List, to one of two MessageSubscribeManager
 * logging methods picked by mode; two shared instances cover mode 0 and mode 1.
 */
package com.yahoo.mobile.client.android.newsabu.notification;

import java.util.List;

import kotlin.jvm.functions.Function1;

final public class ListTransformFunction implements Function1 {
    public final int mode;
    public static final ListTransformFunction subscriptionsFn = new ListTransformFunction(0);
    public static final ListTransformFunction associationsFn = new ListTransformFunction(1);

    public ListTransformFunction(int mode) {
        this.mode = mode;
    }

    @Override
    final public Object invoke(Object list) {
        // Any mode other than 0 goes to the associations logger, and the unchecked cast throws
        // ClassCastException for an argument that is not a List.
        switch (mode) {
            case 0:
                return MessageSubscribeManager.logSubscriptionsResult((List) list);
            default:
                return MessageSubscribeManager.logAssociationsResult((List) list);
        }
    }
}
