/*
 * Standalone FollowStateObserver that carries a given id and a follow flag, which starts false and
 * changes only through setFollow.
 */
package com.yahoo.mobile.client.android.newsabu.tv24hours.model;

public class DefaultFollowStateObserver implements FollowStateObserver {
    private boolean follow = false;
    public String observeId;
    public DefaultFollowStateObserver(String observeId) {
        this.observeId = observeId;
    }


    @Override
    public String getObservingId() {
        return observeId;
    }

    @Override
    public boolean isFollow() {
        return follow;
    }

    @Override
    public void setFollow(boolean isFollow) {
        follow = isFollow;
    }
}
