/*
 * Contract for objects whose follow state is tracked by an id.
 */
package com.yahoo.mobile.client.android.newsabu.tv24hours.model;

public interface FollowStateObserver {
    String getObservingId();
    boolean isFollow();
    void setFollow(boolean isFollow);
}
