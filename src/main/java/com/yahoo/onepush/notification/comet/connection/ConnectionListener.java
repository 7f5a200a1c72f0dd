package com.yahoo.onepush.notification.comet.connection;

/**
 * Told of the connection's life: app activity, disconnect and each new session.
 */
public interface ConnectionListener {
    void onActivate();

    void onDeactivate();

    void onDisconnect();

    void onSuccessfulHandshake(String clientId);
}
