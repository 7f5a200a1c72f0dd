/*
 * Runnable scheduled through BackoffStrategy that resets the manager to UNCONNECTED, so that
 * handshake(), which runs only from that state, starts a fresh session.
 */
package com.yahoo.onepush.notification.comet.connection;

public class ReHandshakeTask implements Runnable {
    public final ConnectionManager connectionManager;

    public ReHandshakeTask(ConnectionManager connectionManager) {
        this.connectionManager = connectionManager;
    }

    @Override
    public void run() {
        // reset the connection state
        connectionManager.setState(ConnectionManager.State.UNCONNECTED);

        /* Handshake again. */
        this.connectionManager.handshake();
    }

}
