package com.yahoo.mobile.client.android.newsabu.notification;

import java.util.Collection;
import java.util.Set;

final public class SubscribeCompletionListener implements TopicSubscribeListener {
    public final int mode;
    public final MessageSubscribeManager manager;
    public final Collection topics;
    public final Set topicSet;
    public final boolean logEvent;
    public final MessageSubscribeManager.Action action;

    public SubscribeCompletionListener(MessageSubscribeManager manager, Collection topics, Set topicSet, boolean logEvent, MessageSubscribeManager.Action action, int mode) {
        this.mode = mode;
        this.manager = manager;
        this.topics = topics;
        this.topicSet = topicSet;
        this.logEvent = logEvent;
        this.action = action;
    }

    @Override
    final public void onComplete(boolean isSubscribe, boolean isSuccess, ShadowfaxException exception) {
        // Mode 0 goes to the subscribe handler and any other value to the unsubscribe handler. The
        // captured state and isSubscribe, isSuccess and exception are passed through unchanged. The
        // isSubscribe flag is separate from mode, so the two are not checked against each other.
        switch (mode) {
            case 0:
                MessageSubscribeManager.requestSubscribeCallback(this.manager, this.topics, this.topicSet,
                        this.logEvent, this.action, isSubscribe, isSuccess, exception);
                return;
            default:
                MessageSubscribeManager.requestUnSubscribeCallback(this.manager, this.topics, this.topicSet,
                        this.logEvent, this.action, isSubscribe, isSuccess, exception);
                return;
        }
    }
}
