/*
 * Adapts channel events to an application MessageListener. onReceive passes the message's JSON
 * data payload on as a string, and failures to send are ignored.
 */
package com.yahoo.onepush.notification.comet.channel;

import com.yahoo.onepush.notification.comet.CometException;
import com.yahoo.onepush.notification.comet.CometService;
import com.yahoo.onepush.notification.comet.message.Message;

import org.json.JSONObject;

/**
 * Channel listener for application channels, forwarding message data to a message listener.
 */
public class AppChannelListener extends ChannelListener {

    public final CometService.MessageListener messageListener;

    public AppChannelListener(CometService.MessageListener messageListener) {
        this.messageListener = messageListener;
    }

    public CometService.MessageListener getMessageListener() {
        return messageListener;
    }

    @Override
    public void onReceive(Message message) {
        JSONObject data = message.getData();
        // A message whose getData returns null is dropped, so the listener never receives a null
        // string.
        if (data != null) {
            messageListener.onReceive(data.toString());
        }
    }

    @Override
    public void onFailureToSend(Message message, CometException exception) {
        // do nothing
    }
}
