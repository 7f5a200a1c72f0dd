/*
 * Topic whose display name is a fixed string given at construction, not looked up from the
 * Context. Equality adds that name to whatever the base Topic compares.
 */
package com.yahoo.mobile.client.android.newsabu.notification.topics;

import android.content.Context;

import androidx.annotation.NonNull;

import com.yahoo.mobile.client.android.newsabu.notification.Topic;

public class NormalTopic extends Topic {
    @NonNull private String name;

    public NormalTopic(@NonNull String name, String id, int ctId, boolean local, int weight) {
        super(id, ctId, local, weight);
        this.name = name;
    }

    @Override public boolean equals(Object obj) {
        if (!(obj instanceof NormalTopic)) {
            return false;
        }

        // Both the base fields and the name must match; the instanceof check also rejects null and
        // any object that is not a NormalTopic.
        return super.equals(obj) && ((NormalTopic)obj).name.equals(name);
    }

    @Override public String getName(Context context) {
        return name;
    }
}
