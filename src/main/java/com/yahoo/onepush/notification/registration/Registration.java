/*
 * Ties one app id and user credential to a dedicated PrivateCometService and a synchronized list
 * of message listeners. The constructor creates the comet service and, for a Yahoo GUID
 * credential, gives the credential's cookie to the service's client before any request is made.
 * The channel path combines the app id and user id. Listener lists are handed out as snapshots, so
 * message dispatch can loop without holding the lock.
 */
package com.yahoo.onepush.notification.registration;

import android.content.Context;

import com.yahoo.onepush.notification.NotificationType;
import com.yahoo.onepush.notification.registration.credential.UserCredential;
import com.yahoo.onepush.notification.registration.credential.YahooGUIDCredential;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * One user's registration for notifications of one app: its own comet session, subscribed to the
 * user's mailbox channel, and the listeners that its messages go to.
 */
public class Registration {
    public final String appId;
    public final UserCredential userCredential;
    public final NotificationType notificationType;
    public final PrivateCometService cometService;
    public final List<IRegistrationMessageListener> messageListeners =
            Collections.synchronizedList(new ArrayList<IRegistrationMessageListener>());

    public Registration(String appId, UserCredential userCredential, Context context, NotificationType notificationType) {
        this.appId = appId;
        this.userCredential = userCredential;
        this.notificationType = notificationType;
        // Each registration gets its own service, but the stored session-id key depends only on
        // appId, so registrations of the same app share one stored id.
        cometService = new PrivateCometService(context, appId);
        // Other credential types leave the client without that cookie.
        if (userCredential instanceof YahooGUIDCredential) {
            cometService.mClient.updateYTCookie(((YahooGUIDCredential) userCredential).getYTCookie());
        }
    }

    public String getUserId() {
        return userCredential.getUserId();
    }

    public NotificationType getNotificationType() {
        return notificationType;
    }

    /** The user's mailbox channel in this app. */
    public String getCometChannel() {
        // For example, appId "news" and user id "abc" give "/news/abc"; a null user id would
        // appear as "null".
        return "/" + appId + "/" + getUserId();
    }

    public PrivateCometService getPrivateCometSerivce() {
        return cometService;
    }

    public void addMessageListener(IRegistrationMessageListener listener) {
        messageListeners.add(listener);
    }

    public List<IRegistrationMessageListener> getMessageListeners() {
        // The copy is taken under the list's own lock because iterating a synchronizedList is not
        // synchronized by itself.
        synchronized (messageListeners) {
            return new ArrayList<IRegistrationMessageListener>(messageListeners);
        }
    }
}
