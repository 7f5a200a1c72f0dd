/*
 * A Runnable wrapping one call to its connection manager's connect, so a new poll can run wherever
 * a Runnable is accepted.
 */
package com.yahoo.onepush.notification.comet.connection;

public class ConnectTask implements Runnable {
    public final ConnectionManager connectionManager;

    public ConnectTask(ConnectionManager connectionManager) {
        this.connectionManager = connectionManager;
    }

    @Override
    public void run() {
        /* Poll again. */
        connectionManager.connect();
    }
}
