/*
 * Shared base for the channel-like models: it stores a type string fixed at construction, plus
 * public uuid, title, url, alias and follow fields that subclasses fill directly. It implements
 * FollowStateObserver with uuid as the observing id and the follow field as the state, which
 * starts false.
 */
package com.yahoo.mobile.client.android.newsabu.tv24hours.model;

import android.os.Parcelable;

public abstract class ChannelBase implements Parcelable,FollowStateObserver {
    /**
     * Type tags that subclasses pass to the constructor and that getType returns.
     */
    public static String TYPE_PROMOTION = "type_promotion";
    public static String TYPE_CHANNEL_CATEGORY = "type_channel_category";
    public static String TYPE_CHANNEL = "type_channel";
    public static String TYPE_PARENT_INFO = "type_parent_info";
    public static String TYPE_LATEST_FOLLOWED ="type_latest_followed";
    public static String TYPE_USER_CHANNEL = "user_channel";
    private final String type;
    public String uuid;
    public String title;
    public String url;
    public String alias;
    public boolean follow;

    public String getAlias() {
        return alias;
    }

    @Override
    public String getObservingId() {
        return uuid;
    }

    public String getTitle() {
        return title;
    }

    public final String getType() {
        return type;
    }

    public String getUrl() {
        return url;
    }

    public String getUuid() {
        return uuid;
    }

    @Override
    public boolean isFollow() {
        return follow;
    }

    @Override
    public void setFollow(boolean isFollow) {
        follow = isFollow;
    }

    public ChannelBase(String type) {
        this.type = type;
        follow = false;
    }
}
