package com.yahoo.mobile.client.android.newsabu.notification;

import java.util.Collection;
import java.util.Set;

final public class SubscribeCompletionListener implements TopicSubscribeListener {
    public final int mode;
    public final MessageSubscribeManager manager;
    public final Collection topics;
    public final Set topicSet;
    public final boolean subscribe;
    public final MessageSubscribeManager.Action action;

    public SubscribeCompletionListener(MessageSubscribeManager manager, Collection topics, Set topicSet, boolean subscribe, MessageSubscribeManager.Action action, int mode) {
        this.mode = mode;
        this.manager = manager;
        this.topics = topics;
        this.topicSet = topicSet;
        this.subscribe = subscribe;
        this.action = action;
    }

    @Override
    final public void onComplete(boolean stale, boolean success, ShadowfaxException e) {
        // Mode 0 goes to the subscribe handler and any other value to the unsubscribe handler. The
        // captured state and stale, success and e are passed through unchanged. The subscribe flag
        // is separate from mode, so the two are not checked against each other.
        switch (mode) {
            case 0:
                MessageSubscribeManager.requestSubscribeCallback(this.manager, this.topics, this.topicSet,
                        this.subscribe, this.action, stale, success, e);
                return;
            default:
                MessageSubscribeManager.requestUnSubscribeCallback(this.manager, this.topics, this.topicSet,
                        this.subscribe, this.action, stale, success, e);
                return;
        }
    }
}
