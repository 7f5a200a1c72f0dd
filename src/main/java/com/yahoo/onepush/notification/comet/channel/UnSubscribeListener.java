/*
 * Reports the outcome of an unsubscribe request to the caller's OperationListener. A successful
 * reply reports success, and otherwise it reports failure with the server's error or the send
 * exception.
 */
package com.yahoo.onepush.notification.comet.channel;

import com.yahoo.onepush.notification.comet.CometException;
import com.yahoo.onepush.notification.comet.CometService;
import com.yahoo.onepush.notification.comet.message.Message;

/**
 * Channel listener specifically for unsubscribe action.
 */
public class UnSubscribeListener extends ChannelListener {

    public final CometService.OperationListener operationListener;

    public UnSubscribeListener(CometService.OperationListener listener, final String interest) {
        // The interest limits this listener to replies whose subscription matches it, so several
        // unsubscribe requests can be pending on the channel at once.
        super(interest);

        operationListener = listener;
    }

    @Override
    public void onFailureToSend(Message message, CometException exception) {
        operationListener.onFailure(exception);
    }

    @Override
    public void onReceive(Message message) {
        if (message.successful()) {
            operationListener.onSuccess();
        } else {
            operationListener.onFailure(new CometException(message.getError()));
        }
    }
}
