/*
 * Wraps another MessageSubscribeManager.Action so that its boolean result is sent on to one of two
 * MessageSubscribeManager static callbacks, together with the wrapped action, picked by an integer
 * mode fixed at construction.
 */
package com.yahoo.mobile.client.android.newsabu.notification;

final public class ActionDispatcher implements MessageSubscribeManager.Action {
    public final int mode;
    public final MessageSubscribeManager.Action action;

    public ActionDispatcher(MessageSubscribeManager.Action action, int mode) {
        this.mode = mode;
        this.action = action;
    }

    @Override
    final public void action(boolean result) {
        // Mode 0 selects the subscribe callback; every other value, negative ones included, falls
        // through to the unsubscribe callback.
        switch (mode) {
            case 0:
                MessageSubscribeManager.subscribeTopicCallback(this.action, result);
                return;
            default:
                MessageSubscribeManager.unSubscribeTopicCallback(this.action, result);
        }
    }
}
