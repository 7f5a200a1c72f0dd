package com.yahoo.onepush.notification.comet.channel;

import android.text.TextUtils;

import com.yahoo.onepush.notification.Log;
import com.yahoo.onepush.notification.comet.CometException;
import com.yahoo.onepush.notification.comet.CometService;
import com.yahoo.onepush.notification.comet.client.Client;
import com.yahoo.onepush.notification.comet.message.Message;
import com.yahoo.onepush.notification.comet.transport.TransportProxy;

import org.json.JSONObject;

/**
 * Channel listener specifically for Subscribe action.
 */
public class SubscribeListener extends ChannelListener {

    public final CometService.OperationListener operationListener;
    public final CometService.MessageListener messageListener;
    public final ChannelManager channelManager;
    public final TransportProxy transportProxy;
    public final Client client;
    public final String logTag = SubscribeListener.class.getName();

    /**
     * The interest is the subscription name, so on the shared subscribe channel this listener only
     * consumes the response for its own subscription.
     */
    public SubscribeListener(String interest, CometService.OperationListener operationListener, CometService.MessageListener messageListener,
                             ChannelManager channelManager, TransportProxy transportProxy,
                             Client client) {
        super(interest);
        this.operationListener = operationListener;
        this.messageListener = messageListener;
        this.channelManager = channelManager;
        this.transportProxy = transportProxy;
        this.client = client;
    }

    /**
     * operationListener is null-checked throughout, so this listener also works when built without
     * one.
     */
    @Override
    public void onFailureToSend(Message message, CometException exception) {
        if (operationListener != null) {
            operationListener.onFailure(exception);
        }
    }

    @Override
    public void onReceive(Message message) {
        if (message.successful()) {
            Log.d(logTag, "successfully subscribed to channel: " + message.getSubscription());
            // reset subscribe back off when subscribe succeeds
            client.resetSubscribeBackOff();

            //    Check if there's a remote_token in the subscribe response, overwrite the auth token with it if present.
            JSONObject ext = message.getExt();
            // A non-empty Comet-auth-token in the response ext replaces the transport's auth token
            // for later requests.
            if (ext != null) {
                String remote_token = ext.optString("Comet-auth-token");
                if (!TextUtils.isEmpty(remote_token)) {
                    transportProxy.setAuthToken(remote_token);
                }
            }

            // One AppChannelListener is added per successful response, so subscribing twice to the
            // same channel delivers each message twice.
            final String subscription = message.getSubscription();
            Channel channel = channelManager.getChannel(subscription);
            if (channel != null) { //add handler for subscribe message
                channel.addListener(new AppChannelListener(messageListener));
            }

            // add for the parent channel
            int last = subscription.lastIndexOf("/*");
            if (last > 0) {
                // not a top level channel, e.g., /foo/1/*
                Channel parentChannel = channelManager.getChannel(subscription.substring(0, last));
                if (parentChannel != null) {
                    // a subscription with a wildcard on the leaf, e.g., /square/1/*, also listens on its
                    // parent channel /square/1, which is marked as a slave channel.
                    parentChannel.markAsSlaveChannel();
                    parentChannel.addListener(new AppChannelListener(messageListener));
                }
            }

            if (operationListener != null) {
                operationListener.onSuccess();
            }
        } else {
            Log.e(logTag, "failed to subscribe to channel: " + message.getSubscription() + ", Error: " + message.getError());
            // resubscribe only on "400::Comet session not found.", do not retry for other errors
            if ("400::Comet session not found.".equals(message.getError())) {
                Log.w(logTag, "schedule a re-subscribing to channel: " + message.getSubscription() + " because session is being established.");
                client.backoffSubscribe(message.getSubscription(), operationListener, messageListener);
            } else {
                if (operationListener != null) {
                    operationListener.onFailure(new CometException(message.getError()));
                }
            }
        }
    }
}
