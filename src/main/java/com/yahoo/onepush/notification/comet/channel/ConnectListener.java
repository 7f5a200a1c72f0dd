/*
 * Turns replies to connect messages, and failures to send them, into ConnectionManager calls. A
 * successful reply goes to handleSuccessfulConnect, and an unsuccessful reply or send failure goes
 * to handleUnsuccessfulConnect.
 */
package com.yahoo.onepush.notification.comet.channel;

import com.yahoo.onepush.notification.Log;
import com.yahoo.onepush.notification.comet.CometException;
import com.yahoo.onepush.notification.comet.connection.ConnectionListener;
import com.yahoo.onepush.notification.comet.connection.ConnectionManager;
import com.yahoo.onepush.notification.comet.message.Message;

/**
 * Channel listener specifically for Meta channels.
 */
public class ConnectListener extends ChannelListener {

    /**
     * The tag is taken from ConnectionListener rather than from this class, so these log lines
     * appear under that name.
     */
    public static final String logTag = ConnectionListener.class.getName();
    public final ConnectionManager connectionManager;

    public ConnectListener(ConnectionManager connectionManager) {
        this.connectionManager = connectionManager;
    }

    @Override
    public void onFailureToSend(Message message, CometException exception) {
        // While the manager is inactive, the failure is logged and ignored. Unlike in
        // HandshakeListener, the connection state is left unchanged.
        if (!connectionManager.isActive()) {
            Log.i(logTag, "comet client is INACTIVE, skip handling failure to send connect message");
            return;
        }

        connectionManager.handleUnsuccessfulConnect();
    }

    @Override
    public void onReceive(Message message) {
        if (!connectionManager.isActive()) {
            Log.i(logTag, "comet client is INACTIVE, skip handling connect response");
            return;
        }

        if (message.successful()) {
            connectionManager.handleSuccessfulConnect();
        } else {
            connectionManager.handleUnsuccessfulConnect();
        }
    }
}
