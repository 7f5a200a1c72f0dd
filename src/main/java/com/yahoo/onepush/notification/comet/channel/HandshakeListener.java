/*
 * Turns handshake replies and send failures into ConnectionManager calls. A successful reply
 * passes the message to handleSuccessfulHandshake, and anything else goes to
 * handleUnsuccessfulHandshake.
 */
package com.yahoo.onepush.notification.comet.channel;

import com.yahoo.onepush.notification.Log;
import com.yahoo.onepush.notification.comet.CometException;
import com.yahoo.onepush.notification.comet.connection.ConnectionManager;
import com.yahoo.onepush.notification.comet.message.Message;

/**
 * Channel listener specifically for Meta channels.
 */
public class HandshakeListener extends ChannelListener {

    public final ConnectionManager connectionManager;

    public HandshakeListener(ConnectionManager connectionManager) {
        this.connectionManager = connectionManager;
    }

    @Override
    public void onFailureToSend(Message message, CometException exception) {
        if (!connectionManager.isActive()) {
            Log.i(HandshakeListener.class.getName(), "comet client is INACTIVE, skip handling failure to send handshake message");
            // An inactive client gets no handshake handling. The state is set to UNCONNECTED
            // instead, both here and in onReceive.
            connectionManager.setState(ConnectionManager.State.UNCONNECTED);
            return;
        }

        connectionManager.handleUnsuccessfulHandshake();
    }

    @Override
    public void onReceive(Message message) {
        if (!connectionManager.isActive()) {
            Log.i(HandshakeListener.class.getName(), "comet client is INACTIVE, skip handling handshake response");
            connectionManager.setState(ConnectionManager.State.UNCONNECTED);
            return;
        }

        if (message.successful()) {
            // Only a successful reply hands the message itself to the manager. The failure path
            // passes nothing on.
            connectionManager.handleSuccessfulHandshake(message);
        } else {
            connectionManager.handleUnsuccessfulHandshake();
        }
    }
}
