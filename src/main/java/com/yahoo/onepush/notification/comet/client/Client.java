package com.yahoo.onepush.notification.comet.client;

import com.yahoo.onepush.notification.Log;
import com.yahoo.onepush.notification.comet.CometException;
import com.yahoo.onepush.notification.comet.CometService;
import com.yahoo.onepush.notification.comet.channel.AppChannelListener;
import com.yahoo.onepush.notification.comet.channel.Channel;
import com.yahoo.onepush.notification.comet.channel.ChannelListener;
import com.yahoo.onepush.notification.comet.channel.ChannelManager;
import com.yahoo.onepush.notification.comet.channel.SubscribeListener;
import com.yahoo.onepush.notification.comet.channel.UnSubscribeListener;
import com.yahoo.onepush.notification.comet.connection.BackoffStrategy;
import com.yahoo.onepush.notification.comet.connection.ConnectionListener;
import com.yahoo.onepush.notification.comet.connection.ConnectionManager;
import com.yahoo.onepush.notification.comet.message.CreateMessageException;
import com.yahoo.onepush.notification.comet.message.Message;
import com.yahoo.onepush.notification.comet.transport.TransportProxy;

/**
 * Implements the comet protocol at client side by providing features from
 * message formatting, sending and receiving, to channel subscription and
 * connection management.
 */
public class Client implements ConnectionListener {
    /**
     * Persists the clientId between sessions. The constructor calls isEmpty on getRecentClientId,
     * so it must return a non-null value, and an empty string means there is no session to
     * restore.
     */
    public interface ClientIdStorage {
        String getRecentClientId();

        void updateRecentClientId(String id);
    }

    public ChannelManager channelManager;
    public TransportProxy transportProxy;
    public ConnectionManager connectionManager;
    public ClientIdStorage clientIdStorage;
    public BackoffStrategy backoffStrategy;

    /**
     * Retries the subscribe after 5000 ms plus the current backoff. The backoff grows only after
     * the task is scheduled, so repeated calls wait 5000, 15000, 25000, 45000 ms and so on, up to
     * 305000 ms.
     */
    public void backoffSubscribe(final String channelName, final CometService.OperationListener operationListener,
                                 final CometService.MessageListener messageListener) {
        // do not attempt to reconnect if connection manager is not active
        if (!connectionManager.isActive()) {
            // While inactive nothing is scheduled and the backoff is left unchanged.
            return;
        }
        // subscribe again after a pause plus the current backoffTime
        this.backoffStrategy.delayExecute(new Runnable() {
            @Override
            public void run() {
                subscribe (channelName, operationListener, messageListener);
            }
        }, 5000);
        // update backoffTime for next reconnect attempt
        this.backoffStrategy.increaseBackoffTime();
    }

    public void disconnect() {
        connectionManager.disconnect();
    }

    @Override
    public void onActivate() {

    }

    @Override
    public void onDeactivate() {

    }

    @Override
    public void onDisconnect() {

    }

    @Override
    public void onSuccessfulHandshake(String id) {
        Log.d(Client.class.getName(), "Update recent clientId: " + id);
        // Everytime the client is connected, it should update the stored clientId
        // to make it ready for the case that the session need to be restored
        clientIdStorage.updateRecentClientId(id);
        // resubscribe the app channels with the new clientId
        for (String channelName : channelManager.getAppChannelList()) {
            // The channel is read before it is removed so its listeners are still available.
            // Removing it lets the subscribe below get past the hasChannel check instead of
            // failing with "Already subscribed".
            Channel channel = channelManager.getChannel(channelName);
            channelManager.removeChannel(channelName);
            if (channel != null) {
                // skip slave channel
                if (!channel.isSlaveChannel()) {
                    // One subscribe request is sent per listener, with no operation listener, so
                    // failures of these resubscriptions are not reported.
                    for (ChannelListener channelListener : channel.getListeners()) {
                        // Every listener on an app channel must be an AppChannelListener,
                        // otherwise this cast throws ClassCastException.
                        AppChannelListener appChannelListener = (AppChannelListener) channelListener;
                        subscribe(channelName, null, appChannelListener.getMessageListener());
                    }
                }
            }
        }
    }

    public void pause() {
        Log.i(Client.class.getName(), "comet client is paused.");
        // Only deactivates; the connection state and clientId are kept, so resume can connect
        // again without a handshake.
        this.connectionManager.deactivate();
    }

    public void resetSubscribeBackOff() {
        this.backoffStrategy.resetBackoffTime();
    }

    public void resume() {
        Log.i(Client.class.getName(), "comet client is resumed");
        this.connectionManager.activate();
    }

    public void setChannelManager(ChannelManager channelManager) {
        this.channelManager = channelManager;
    }

    public void setConnectionManager(ConnectionManager connectionManager) {
        this.connectionManager = connectionManager;
    }

    /**
     * Sets a custom key/value pair in the http header.
     */
    public void setCustomHeader(String key, String value) {
        transportProxy.setCustomerHeader(key, value);
    }

    public void setTransportProxy(TransportProxy transportProxy) {
        this.transportProxy = transportProxy;
    }

    public void subscribe(final String channelName, final CometService.OperationListener operationListener,
                          CometService.MessageListener listener) {
        // A second subscribe to the same channel is rejected. The failure is reported only when an
        // operation listener is given.
        if (channelManager.hasChannel(channelName)) {
            Log.i(Client.class.getName(), "Already subscribed to channel: " + channelName);
            if (operationListener != null) {
                operationListener.onFailure(new CometException("Already subscribed to channel: " + channelName));
            }
            return;
        }

        // when not connected, handshake first to get a new clientId
        if (connectionManager.getState() == ConnectionManager.State.UNCONNECTED) {
            // Handshake runs only from UNCONNECTED, and it sets the clientId to null, so the
            // message built below then carries a null clientId.
            connectionManager.handshake();
        }

        // generate a subscribe message according to the channel name
        Channel subscribeChannel = channelManager.getChannel("/meta/subscribe");
        // The listener is attached before the message is queued so that the reply can reach it.
        subscribeChannel.addListener(new SubscribeListener(channelName, operationListener, listener, channelManager,
                                                           transportProxy, this));
        try {
            Message message = Message.createMessage("/meta/subscribe", connectionManager.getClientId());
            message.setSubscpriton(channelName);
            transportProxy.queueSend(message);
        } catch (CreateMessageException e) {
            // report the failure to the caller
            if (operationListener != null) {
                operationListener.onFailure(new CometException("Failed to subscribe to channel:" + channelName, e));
            }
        }
    }

    public void unsubscribe(String channelName, CometService.OperationListener operationListener) {
        // Unlike subscribe, operationListener is used without a null check here, so it must not be
        // null.
        if (!channelManager.hasChannel(channelName)) {
            Log.i(Client.class.getName(), "Channel is not subscribed:" + channelName);
            operationListener.onFailure(new CometException("Channel is not subscribed:" + channelName));
            return;
        }

        channelManager.removeChannel(channelName);
        int wildcardIndex = channelName.lastIndexOf("/*");
        if (wildcardIndex > 0) {
            // if it is a wildcard channel, get the parent channel and remove the channel
            channelManager.removeChannel(channelName.substring(0, wildcardIndex));
        }

        // generate a unsubscribe message according to the channel name
        Channel unsubscribeChannel = channelManager.getChannel("/meta/unsubscribe");
        unsubscribeChannel.addListener(new UnSubscribeListener(operationListener, channelName));
        try {
            Message message = Message.createMessage("/meta/unsubscribe", connectionManager.getClientId());
            message.setSubscpriton(channelName);
            transportProxy.queueSend(message);
        } catch (CreateMessageException e) {
            operationListener.onFailure(new CometException("Failed to unsubscribe to channel:" + channelName, e));
        }
    }

    /**
     * Updates the YT cookie used by the transport.
     */
    public void updateYTCookie(String teamSpaceId) {
        transportProxy.setYTCookie(teamSpaceId);
    }

    /**
     * ConnectionManager listeners are called in the order added: this client first, then
     * channelManager, then transportProxy. clientIdStorage must not be null.
     */
    public Client(String serverUrl, ClientIdStorage clientIdStorage) {
        channelManager = new ChannelManager();

        transportProxy = new TransportProxy(serverUrl);
        transportProxy.addListener(channelManager);

        connectionManager = new ConnectionManager(channelManager, transportProxy);
        connectionManager.addListener(this);
        connectionManager.addListener(channelManager);
        connectionManager.addListener(transportProxy);

        this.clientIdStorage = clientIdStorage;

        backoffStrategy = new BackoffStrategy();

        String recentClientId = this.clientIdStorage.getRecentClientId();
        // need to retrieve the clientId from disk and try
        // to restore a previous session when local stored clientId is not empty
        if (!recentClientId.isEmpty()) {
            Log.d(Client.class.getName(),
                    "Trying to restore previous session by sending connect message with clientId: " + recentClientId);
            // set the connectManager state as CONNECTING and set clientId to recentClientId
            connectionManager.setClientId(recentClientId);
            connectionManager.setState(ConnectionManager.State.CONNECTING);
            // trigger connect
            connectionManager.connect();
        }
    }
}
