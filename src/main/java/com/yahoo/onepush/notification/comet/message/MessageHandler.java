package com.yahoo.onepush.notification.comet.message;

import com.yahoo.onepush.notification.comet.CometException;

/**
 * Receives each message that arrives from the server, and each sent message that failed.
 */
public interface MessageHandler {
    void onReceive(Message message);

    void onFailureToSend(Message message, CometException exception);
}
