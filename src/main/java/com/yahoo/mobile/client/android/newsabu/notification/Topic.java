/*
 * Base for push topics, holding a fixed id, type, default flag and version next to mutable
 * subscription state. The two requesting flags mark an in-flight subscribe or unsubscribe, and
 * shouldUiShowSubscribed lets them override the confirmed status so a pending request shows as its
 * target state.
 */
package com.yahoo.mobile.client.android.newsabu.notification;

import android.content.Context;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public abstract class Topic {
    @Retention(RetentionPolicy.SOURCE)
    public @interface TopicType {};

    public static final int TYPE_ALL = 0;
    public static final int TYPE_NEWS = 1;

    public static final int TYPE_HEADLINE = 90;
    public static final int TYPE_DIGEST = 91;

    private final String id;
    private final int type;
    private final boolean isDefault;
    private boolean subscribed = false;
    private boolean isRequestingSubscribe;
    private boolean isRequestingUnsubscribe;
    /**
     * Set only in the constructor, and left out of both equals and hashCode.
     */
    private int version;

    public Topic(String id, @TopicType int type, boolean isDefault, int version) {
        this.id = id;
        this.type = type;
        this.isDefault = isDefault;
        this.version = version;
    }

    public abstract String getName(Context context);

    public String getId() {
        return id;
    }

    public int getType() {
        return type;
    }

    public int getVersion() {
        return version;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        Topic topic = (Topic) o;

        // Compares the mutable subscribed and requesting flags as well as id, type and default
        // flag, so two topics with the same id are unequal while their states differ.
        if (type != topic.type) return false;
        if (isDefault != topic.isDefault) return false;
        if (subscribed != topic.subscribed) return false;
        if (isRequestingSubscribe != topic.isRequestingSubscribe) return false;
        if (isRequestingUnsubscribe != topic.isRequestingUnsubscribe) return false;
        return id != null ? id.equals(topic.id) : topic.id == null;

    }

    @Override
    public int hashCode() {
        // Uses the same fields as equals in the usual multiply-by-31 pattern, so the hash changes
        // whenever a setter flips one of the flags.
        int result = id != null ? id.hashCode() : 0;
        result = 31 * result + type;
        result = 31 * result + (isDefault ? 1 : 0);
        result = 31 * result + (subscribed ? 1 : 0);
        result = 31 * result + (isRequestingSubscribe ? 1 : 0);
        result = 31 * result + (isRequestingUnsubscribe ? 1 : 0);
        return result;
    }

    public boolean isDefault() {
        return isDefault;
    }

    public boolean isSubscribed() {
        return subscribed;
    }

    public void setRequestingSubscribe(boolean requestingSubscribe) {
        isRequestingSubscribe = requestingSubscribe;
    }

    public void setRequestingUnsubscribe(boolean requestingUnsubscribe) {
        isRequestingUnsubscribe = requestingUnsubscribe;
    }

    public void setSubscribedStatus(boolean subscribed) {
        this.subscribed = subscribed;
    }

    /**
     * A pending subscribe wins over a pending unsubscribe if both are set; for example subscribed
     * false with isRequestingSubscribe true shows as subscribed.
     */
    public boolean shouldUiShowSubscribed() {
        if (isRequestingSubscribe) {
            return true;
        }

        if (isRequestingUnsubscribe) {
            return false;
        }

        return subscribed;
    }

    @Override
    public String toString() {
        return id + " : " + subscribed;
    }
}
